package a.a.a.a.q;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Stand-in for the camera SDK's obfuscated FTP file entry (not served anywhere), under the names
 * that VideoAlbumLoader calls. It hands on to Apache Commons Net's FTPFile.
 */
public class h {
    private final FTPFile file;

    public h(FTPFile file) {
        this.file = file;
    }

    /** 文件名 */
    public String e() {
        return file.getName();
    }

    /** 文件大小 */
    public long g() {
        return file.getSize();
    }
}
