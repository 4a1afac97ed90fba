/*
 * An empty abstract base type with no fields or methods, extended by AbstractItem.
 */
package app.base;

public abstract class ItemBase {
}
