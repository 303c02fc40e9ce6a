/*
 * Leaf file node whose isSelected returns true whatever the argument.
 */
package filetree;

/**
 * 叶子结点，即纯粹的文件结点，没有子结点。
 */
public class LeafNode extends FileNode {

    @Override
    public boolean isSelected(boolean group_force) {
        return true;
    }
}
