package com.bosch.measuringmaster.wifi;

import com.bosch.measuringmaster.wifi.impl.FTPClientMgrImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reaches the images of the thermal camera over FTP in the camera's Wi-Fi network: connect, list,
 * download into the temporary import folder, disconnect.
 */
public abstract class FTPClientMgr {

	/**
	 * Address of the camera's FTP server in the camera's Wi-Fi network. A setting: a test points it
	 * at a server on this machine.
	 */
	public static String sDeviceHost = "gtc-device.example";

	/**
	 * Port of the camera's FTP server.
	 */
	public static int sDevicePort = 21;

	/** User of the camera's FTP server. */
	public static final String DEVICE_USER = "<ftp-user>";

	/** Password of the camera's FTP server. */
	public static final String DEVICE_PASSWORD = "<ftp-password>";

	/**
	 * Connects to the FTP server and logs in.
	 *
	 * @return true when connected and logged in
	 */
	public abstract boolean createFtpConnection(String host, String user, String password, int port);

	/**
	 * Logs out and closes the connection; does nothing when not connected.
	 */
	public abstract void disconnectFtpConnection();

	/**
	 * Lists the files of the camera and keeps the date of each ({@link #getFileListHashMap()}).
	 *
	 * @return the file names, or null when the list could not be read
	 */
	public abstract String[] ftpPrintFilesList();

	/**
	 * Downloads the files into the folder ".GTC_TEMP" of the given folder, telling the progress to
	 * the listener of {@link #setDownloadProgressDialog(FTPClientMgrImpl.DownloadProgress)}.
	 *
	 * @return true when every file was downloaded
	 */
	public abstract boolean ftpDownload(List<String> fileNames, String targetFolder);

	/**
	 * @return the names of the files downloaded so far, in the order they arrived
	 */
	public abstract List<String> getAlreadyDownloadedItems();

	/**
	 * @return the date of each file of the last list
	 */
	public abstract HashMap<String, Date> getFileListHashMap();

	/**
	 * @param deviceName the name (SSID) of the camera whose Wi-Fi is connected
	 */
	public abstract void setConnectedDevice(String deviceName);

	public abstract void setDownloadProgressDialog(FTPClientMgrImpl.DownloadProgress downloadProgress);

	/**
	 * @param count the number of images (X/Y picture pairs) already downloaded, where the
	 *              progress of the next download starts
	 */
	public abstract void setDownloadingCount(int count);
}
