/*
 * Plain holder for one file tree entry: whether it is a file, whether its name is Unicode, a
 * cluster number, a file number, a device index and the name. Fields are set one by one through
 * setters and read back through getters, and toString prints all six.
 */
package filetree;

public class FileStruct {

    private boolean file;
    private boolean unicode;

    private int cluster;
    private short fileNum;
    private byte devIndex;

    private String name;

    public int getCluster() {
        return cluster;
    }

    public byte getDevIndex() {
        return devIndex;
    }

    public short getFileNum() {
        return fileNum;
    }

    public String getName() {
        return name;
    }

    public boolean isFile() {
        return file;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public void setDevIndex(byte devIndex) {
        this.devIndex = devIndex;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setFileNum(short fileNum) {
        this.fileNum = fileNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The unicode flag has no getter and appears only in toString.
     */
    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    @Override
    public String toString() {
        return "FileStruct{" +
                "file=" + file +
                ", unicode=" + unicode +
                ", cluster=" + cluster +
                ", fileNum=" + fileNum +
                ", devIndex=" + devIndex +
                ", name='" + name + '\'' +
                '}';
    }
}
