/*
 * Holds one user's profile data; the four constructor fields are fixed, while avatarUrl and
 * coverUrl stay writable afterwards.
 */
package app.model;

public final class UserInfo {
    public final long userId;
    public final String username;
    public final String fullName;
    public final int photosCount;
    public String avatarUrl;
    public String coverUrl;

    public UserInfo(long userId, String username, String fullName, int photosCount) {
        this.userId = userId;
        this.username = username;
        this.fullName = fullName;
        this.photosCount = photosCount;
    }
}
