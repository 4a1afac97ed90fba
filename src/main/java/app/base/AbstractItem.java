/*
 * An empty abstract subclass of ItemBase that adds no members or behavior.
 */
package app.base;

public abstract class AbstractItem extends ItemBase {
}
