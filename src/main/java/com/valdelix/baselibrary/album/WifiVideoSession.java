/*
 * A thin wrapper on one Apache Commons Net FTPClient. connect logs in anonymously and changes into
 * the folder named by type. Listing and disconnect log their IOExceptions, while retrieveStream
 * turns a refused file into one. One instance serves one task and must be connected before
 * listing.
 */
package com.valdelix.baselibrary.album;

import com.valdelix.baselibrary.configs.DeviceConfig;
import com.valdelix.baselibrary.utils.LogUtils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * 设备卡上一个媒体目录（video、picture）的 FTP 会话
 */
public class WifiVideoSession {
    private final String type;
    private final FTPClient client = new FTPClient();

    protected WifiVideoSession(String type) {
        this.type = type;
    }

    /**
     * 连接设备、登录并进入该类型的目录
     */
    public boolean connect() {
        try {
            // Caps the TCP connect at 3 seconds so an absent device fails fast.
            client.setConnectTimeout(3000);
            client.connect(DeviceConfig.host, DeviceConfig.ftpPort);
            // Returns false if login or the folder change fails, leaving the socket for the
            // caller's disconnect.
            if (client.login("anonymous", "") && client.changeWorkingDirectory(type)) {
                // Binary mode, so pictures and video are not altered by ASCII line conversion.
                client.setFileType(FTP.BINARY_FILE_TYPE);
                client.enterLocalPassiveMode();
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("FTP connect failed: " + e);
        }
        return false;
    }

    public FTPFile[] listFiles() {
        try {
            // Returns null on failure, which callers treat as empty.
            return client.listFiles();
        } catch (IOException e) {
            LogUtils.e("FTP list failed: " + e);
            return null;
        }
    }

    public FTPClient getClient() {
        return client;
    }

    /**
     * 打开远程文件的读取流；服务器不给时抛出带应答的 IOException
     */
    static InputStream retrieveStream(FTPClient client, String remoteName) throws IOException {
        // retrieveFileStream returns null when the server refuses; turning that into an exception
        // keeps callers from reading a null stream.
        InputStream stream = client.retrieveFileStream(remoteName);
        if (null == stream) {
            throw new IOException(client.getReplyString());
        }
        return stream;
    }

    public void disconnect() {
        try {
            // Skipped when never connected, so it can follow a failed connect.
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException e) {
            LogUtils.e("FTP disconnect failed: " + e);
        }
    }
}
