package com.bosch.measuringmaster.wifi;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The FTP side of the thermal camera for tests: an FTP server on this machine serving the files
 * of a folder to the camera's user, with the app pointed at it.
 */
public class FakeThermalCamera {

    private final File folder;
    private FtpServer server;

    /**
     * @param folder where the camera keeps its images
     */
    public FakeThermalCamera(File folder) {
        this.folder = folder;
    }

    /**
     * Puts an image on the camera: a JPEG whose quantisation table starts with the byte (index 36)
     * the app checks in the visual images of the camera.
     */
    public void addImage(String name) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        bytes[36] = 0x34;
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(bytes);
        }
    }

    /** Starts the server on a free port of 127.0.0.1 and points the app at it. */
    public void start() throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTPClientMgr.DEVICE_USER);
        user.setPassword(FTPClientMgr.DEVICE_PASSWORD);
        user.setHomeDirectory(folder.getAbsolutePath());
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
        FTPClientMgr.sDeviceHost = "127.0.0.1";
        FTPClientMgr.sDevicePort = serverFactory.getListener("default").getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
