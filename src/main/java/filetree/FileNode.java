/*
 * Base node of a file tree that holds a FileStruct, a parent link with a depth, and a selection
 * flag. Subclasses override isSelected and clear to add group or leaf behavior.
 */
package filetree;

/**
 * 文件树的节点。
 */
public abstract class FileNode {

    /** 当前结点的深度，父结点深度加1。 */
    private int depth;

    /** 父结点，根结点为空。 */
    private FileNode parent;


    /** 当前结点选中状态。 */
    private boolean selected;

    /** 当前文件结构体。 */
    protected FileStruct struct;

    public FileNode() {
        depth = 0;
    }

    public FileStruct getStruct() {
        return struct;
    }

    public FileNode getParent() {
        return parent;
    }

    public boolean isSelected(boolean group_force) {
        return selected;
    }

    public void setStruct(FileStruct struct) {
        this.struct = struct;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Depth becomes one more than the parent's, so parent must not be null.
     */
    public void setParent(FileNode parent) {
        this.parent = parent;
        this.depth = parent.depth + 1;
    }

    public void clear() {

    }
}
