/*
 * File tree node that owns a list of child nodes and derives its forced selection state from them.
 */
package filetree;

import java.util.ArrayList;
import java.util.List;

public class GroupNode extends FileNode {

    private List<FileNode> children;

    public GroupNode() {
        children = new ArrayList<>();
    }

    @Override
    public void clear() {
        super.clear();
        for (FileNode item : children) {
            item.clear();
        }
        children.clear();
    }

    public void addChildren(List<FileNode> list) {
        children.addAll(list);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * Collects each child's struct in child order; an entry is null for a child whose struct was
     * never set.
     */
    public List<FileStruct> getStructs() {
        List<FileStruct> list = new ArrayList<>();
        for (FileNode child : children) {
            list.add(child.getStruct());
        }
        return list;
    }

    @Override
    public boolean isSelected(boolean group_force) {
        if (!group_force)
            return super.isSelected(group_force);

        for (FileNode child : children) {
            if (!child.isSelected(group_force))
                return false;
        }
        return true;
    }
}
