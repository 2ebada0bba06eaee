package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the drone's card over FTP (a device, not software that can be had): Apache FtpServer
 * on the loopback address serving a folder laid out as the card is (video/ with .mp4, .thm,
 * .idx and video_file_information.ini; picture/ with .jpg). Anonymous login, read and write,
 * downloads at most 1 MB/s as over the drone's Wi-Fi.
 */
public class DroneFtp {
    private final FtpServer server;
    private final int port;

    public DroneFtp(File card) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());

        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(card.getAbsolutePath());
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(1_000_000, 0)));
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);

        server = serverFactory.createServer();
        server.start();
        port = serverFactory.getListener("default").getPort();
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stop();
    }
}
