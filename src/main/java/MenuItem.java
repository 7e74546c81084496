/*
 * Menu tree node: add builds a child with an action and label, makes this node its parent, and
 * appends it.
 */
import java.util.Vector;

public class MenuItem {
    int action;
    MenuItem parent;
    String label;
    Vector children;

    public void add(int id, String sLabel) {
        MenuItem m = new MenuItem();
        m.action = id;
        m.label = sLabel;
        m.parent = this;
        children.addElement(m);
    }

    public MenuItem() {
        children = new Vector(1, 1);
        parent = null;
    }
}
