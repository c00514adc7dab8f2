/*
 * Indexes point items in a region quadtree for rectangle queries. Items live only in leaf nodes.
 * When a leaf holds more than 50 items and is shallower than depth 40, split gives it four
 * children and moves its items into them. insert and remove check the point against this node's
 * bounds, then insertAt and removeAt route by the node's midpoints; removal never merges children
 * back.
 */
package app.spatial;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QuadTreeNode {

    /**
     * remove finds an item by its current point, so the point must not change while the item is
     * stored or the search may reach the wrong leaf.
     */
    public interface Item {

        Point getPoint();
    }

    private static final int AVG_CAPACITY = 50;
    /**
     * Caps splitting, so many items at one point, which always land in the same child, cannot
     * recurse without end; a leaf at depth 40 keeps growing instead.
     */
    private static final int MAX_DEPTH = 40;

    public final Bounds bounds;
    public final int depth;

    /**
     * Null until the first insert into a leaf, and set back to null when the node splits. A
     * LinkedHashSet keeps one copy of equal items, in insertion order.
     */
    public Set<Item> items;
    public List<QuadTreeNode> children = null;

    /**
     * The four values go to Bounds in the order given; split passes them as minX, maxX, minY,
     * maxY, the order that constructor takes.
     */
    public QuadTreeNode(double x1, double y1, double x2, double y2) {
        this(new Bounds(x1, y1, x2, y2));
    }

    public QuadTreeNode(Bounds bounds) {
        this(bounds, 0);
    }

    public QuadTreeNode(double x1, double y1, double x2, double y2, int depth) {
        this(new Bounds(x1, y1, x2, y2), depth);
    }

    public QuadTreeNode(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    public void insert(Item item) {
        Point p = item.getPoint();

        // Points outside this node's bounds are dropped without notice.
        if (this.bounds.contains(p.x, p.y)) {
            insertAt(p.x, p.y, item);
        }
    }

    public void clear() {
        this.children = null;
        if (this.items != null) {
            this.items.clear();
        }
    }

    public final void insertAt(double x, double y, Item item) {
        if (this.children != null) {
            // Child indexes 0 and 1 lie below midY and 2 and 3 at or above it, while 0 and 2 lie
            // below midX. A point on a midline goes to the higher side, so x equal to midX goes to
            // child 1 or 3.
            if (y < this.bounds.midY) {
                if (x < this.bounds.midX) {
                    this.children.get(0).insertAt(x, y, item);
                } else {
                    this.children.get(1).insertAt(x, y, item);
                }
            } else {
                if (x < this.bounds.midX) {
                    this.children.get(2).insertAt(x, y, item);
                } else {
                    this.children.get(3).insertAt(x, y, item);
                }
            }
        } else {
            if (this.items == null) {
                this.items = new LinkedHashSet();
            }
            this.items.add(item);

            if (this.items.size() > AVG_CAPACITY && depth < MAX_DEPTH) {
                split();
            }
        }
    }

    public final boolean removeAt(double x, double y, Item item) {
        if (this.children != null) {
            if (y < this.bounds.midY) {
                if (x < this.bounds.midX) {
                    return this.children.get(0).removeAt(x, y, item);
                } else {
                    return this.children.get(1).removeAt(x, y, item);
                }
            } else {
                if (x < this.bounds.midX) {
                    return this.children.get(2).removeAt(x, y, item);
                } else {
                    return this.children.get(3).removeAt(x, y, item);
                }
            }
        } else {
            // A leaf that never received an item has no set, and removal from it reports false.
            if (this.items == null) {
                return false;
            }
            return this.items.remove(item);
        }
    }

    public boolean remove(Item item) {
        Point p = item.getPoint();
        if (this.bounds.contains(p.x, p.y)) {
            return removeAt(p.x, p.y, item);
        }
        return false;
    }

    public Collection query(Bounds range) {
        Collection result = new ArrayList();
        collect(range, result);
        return result;
    }

    public final void collect(Bounds range, Collection result) {
        if (this.bounds.intersects(range)) {
            if (this.children != null) {
                // descend child nodes
                for (QuadTreeNode child : this.children) {
                    child.collect(range, result);
                }
            } else if (this.items != null) {
                // When the leaf's whole area lies inside the range, every item qualifies, so the
                // per-item checks are skipped.
                if (range.contains(this.bounds)) {
                    // bounds entirely contained within search area, don't bother checking resulting items
                    result.addAll(this.items);
                } else {
                    for (Item item : this.items) {
                        if (range.contains(item.getPoint())) {
                            result.add(item);
                        }
                    }
                }
            }
        }
    }

    public final void split() {
        this.children = new ArrayList(4);
        this.children.add(new QuadTreeNode(this.bounds.minX, this.bounds.midX, this.bounds.minY, this.bounds.midY, this.depth + 1));
        this.children.add(new QuadTreeNode(this.bounds.midX, this.bounds.maxX, this.bounds.minY, this.bounds.midY, this.depth + 1));
        this.children.add(new QuadTreeNode(this.bounds.minX, this.bounds.midX, this.bounds.midY, this.bounds.maxY, this.depth + 1));
        this.children.add(new QuadTreeNode(this.bounds.midX, this.bounds.maxX, this.bounds.midY, this.bounds.maxY, this.depth + 1));

        // items is nulled before the loop so that insertAt, now seeing children, routes each item
        // down; a child that receives more than 50 items splits in turn.
        Set nodeItems = this.items;
        this.items = null;

        for (Object nodeItem : nodeItems) {
            final Item ni = (Item) nodeItem;

            insertAt(ni.getPoint().x, ni.getPoint().y, ni);
        }
    }
}
