/*
 * Checks two parts of the file tree model: PathData's parse and toBytes, which must agree on every
 * field's position, and the node classes. For the nodes, the test wires parent links and child
 * lists both ways by hand, then asks for structs, selection and clearing. Selection is asked in
 * two modes: a node's own flag, and a forced pass that consults every child down the tree.
 */
package filetree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class FileTreeTest {

    @Test
    public void pathDataRoundTripsThroughItsBigEndianLayout() {
        // The expected fields are pinned by the assertions below, and parsing then serializing
        // must give back all 18 bytes unchanged.
        byte[] bytes = {2, 5, 0x01, 0x02, 0, 0, 0x10, 0x20, 0, 8, 0, 0, 0, 7, (byte) 0x80, 0, 0, 1};
        PathData data = PathData.parse(bytes);
        assertEquals(2, data.getType());
        assertEquals(3, data.getRepeatTimes());
        assertArrayEquals(bytes, data.toBytes());
        assertTrue(data.toString().contains("startIndex=258, devHandler=4128, path=[7, -2147483647]"));

        // A default PathData serializes to 14 bytes, so the 13-byte buffer in the next test is
        // exactly one byte short of that.
        byte[] fresh = new PathData().toBytes();
        assertArrayEquals(new byte[]{0, 10, 0, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0}, fresh);
    }

    @Test
    public void pathDataRefusesNullAndShortBuffers() {
        try {
            PathData.parse(null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            PathData.parse(new byte[13]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void groupsBuildDepthAndSelectionFromTheirChildren() {
        GroupNode root = new GroupNode();
        GroupNode group = new GroupNode();
        group.setParent(root);
        LeafNode leaf = new LeafNode();
        leaf.setParent(group);
        FileStruct struct = new FileStruct();
        struct.setName("a.mp3");
        leaf.setStruct(struct);
        GroupNode unselected = new GroupNode();
        unselected.setParent(group);
        group.addChildren(Arrays.asList(leaf, unselected));
        root.addChildren(Arrays.asList(group));

        // getStructs gives one entry per child, in order: the leaf's struct, then null for the
        // child group.
        assertEquals(Arrays.asList(struct, null), group.getStructs());
        assertTrue(leaf.isSelected(false));
        assertFalse(root.isSelected(false));
        // group_force asks every child: the nested group with no children counts as selected.
        assertTrue(root.isSelected(true));
        // A plain node answers its own flag, which is false until set.
        unselected.addChildren(Arrays.asList(new FileNode() {
        }));
        assertFalse(root.isSelected(true));
        unselected.setSelected(true);
        assertTrue(unselected.isSelected(false));

        // clear empties the nested group as well, yet the leaf keeps its own parent link.
        root.clear();
        assertEquals(0, root.getChildCount());
        assertEquals(0, group.getChildCount());
        assertNull(root.getParent());
        assertEquals(group, leaf.getParent());
    }
}
