package a.a.a.a.q;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the camera SDK's obfuscated FTP client (not served anywhere), under the names that
 * VideoAlbumLoader calls. It hands every call on to Apache Commons Net's FTPClient.
 */
public class c {
    private final FTPClient client;

    public c(FTPClient client) {
        this.client = client;
    }

    /** 被动模式 */
    public void d0() {
        client.enterLocalPassiveMode();
    }

    /** 是否校验数据连接的对端地址 */
    public void i(boolean verify) {
        client.setRemoteVerificationEnabled(verify);
    }

    /** 打开远程文件的读取流 */
    public InputStream e0(String remoteName) throws IOException {
        InputStream stream = client.retrieveFileStream(remoteName);
        if (stream == null) {
            throw new IOException(client.getReplyString());
        }
        return stream;
    }

    /** 结束未完成的传输命令 */
    public boolean b0() throws IOException {
        return client.completePendingCommand();
    }

    /** 下载远程文件到流 */
    public boolean a(String remoteName, OutputStream out) throws IOException {
        return client.retrieveFile(remoteName, out);
    }

    /** 删除远程文件 */
    public boolean I(String remoteName) throws IOException {
        return client.deleteFile(remoteName);
    }
}
