/*
 * Drives one Apache Commons Net FTPClient that lives as long as this object: createFtpConnection
 * opens and logs in a session, then ftpPrintFilesList and ftpDownload work on it, and
 * disconnectFtpConnection ends it. Listing records each file's date in fileListHashMap.
 * Downloading writes into .GTC_TEMP below the target folder, appends names to
 * alreadyDownloadedItems and reports the image count to the DownloadProgress listener, offset by
 * downloadingCount. The list, the map, the listener, the device name and the count persist between
 * calls, and no method here clears the list or the map.
 */
package com.bosch.measuringmaster.wifi.impl;

import android.util.Log;

import com.bosch.measuringmaster.wifi.FTPClientMgr;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * {@link FTPClientMgr} with the FTP client of Apache Commons Net.
 */
public class FTPClientMgrImpl extends FTPClientMgr {

	/**
	 * Told the number of images downloaded so far after each downloaded file.
	 */
	public interface DownloadProgress {
		void setDownloadCount(int count);
	}

	private static final String TAG = "FTPClientMgrImpl";
	/**
	 * Ten seconds, set before connect so an unreachable host fails with an IOException instead of
	 * blocking.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final String TEMP_FOLDER = ".GTC_TEMP";

	private final FTPClient ftpClient = new FTPClient();
	private final List<String> alreadyDownloadedItems = new ArrayList<>();
	private final HashMap<String, Date> fileListHashMap = new HashMap<>();
	private DownloadProgress downloadProgress;
	private String connectedDevice;
	private int downloadingCount;

	@Override
	public boolean createFtpConnection(String host, String user, String password, int port) {
		try {
			ftpClient.setConnectTimeout(CONNECT_TIMEOUT_MS);
			ftpClient.connect(host, port);
			// After connect, FTP needs a 2xx greeting; a failed greeting or login closes the
			// socket so isConnected is false afterwards.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, password)) {
				ftpClient.disconnect();
				return false;
			}
			// Passive mode has the client open the data connections; binary type keeps JPEG bytes
			// from ASCII line-ending conversion.
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			return true;
		} catch (IOException e) {
			// connectedDevice is used only in log text and is null until setConnectedDevice is
			// called.
			Log.e(TAG, "FTP connection to " + connectedDevice + " failed", e);
			disconnectFtpConnection();
			return false;
		}
	}

	@Override
	public void disconnectFtpConnection() {
		if (!ftpClient.isConnected()) {
			return;
		}
		// Logout and disconnect have separate try blocks so a failed logout still closes the
		// socket.
		try {
			ftpClient.logout();
		} catch (IOException e) {
			Log.e(TAG, "FTP logout failed", e);
		}
		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			Log.e(TAG, "FTP disconnect failed", e);
		}
	}

	@Override
	public String[] ftpPrintFilesList() {
		try {
			FTPFile[] files = ftpClient.listFiles();
			if (files == null) {
				return null;
			}
			List<String> names = new ArrayList<>();
			for (FTPFile file : files) {
				// Skips directories and null entries. A name seen again overwrites its date, and a
				// missing server timestamp is recorded as the time of listing.
				if (file != null && file.isFile()) {
					names.add(file.getName());
					fileListHashMap.put(file.getName(), file.getTimestamp() != null ? file.getTimestamp().getTime() : new Date());
				}
			}
			return names.toArray(new String[names.size()]);
		} catch (IOException e) {
			Log.e(TAG, "FTP list of " + connectedDevice + " failed", e);
			return null;
		}
	}

	/**
	 * Stops at the first file that cannot be written or read; the caller then logs in again and
	 * downloads the rest.
	 */
	@Override
	public boolean ftpDownload(List<String> fileNames, String targetFolder) {
		File folder = new File(targetFolder, TEMP_FOLDER);
		if (!folder.exists()) {
			// The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
			// throws and the method returns false.
			folder.mkdirs();
		}
		int downloadedPictures = 0;
		for (String fileName : fileNames) {
			// getName drops any directory part so the file lands directly in .GTC_TEMP,
			// overwriting a local file of the same name; a failed transfer leaves the partial
			// file.
			try (OutputStream out = new FileOutputStream(new File(folder, new File(fileName).getName()))) {
				if (!ftpClient.retrieveFile(fileName, out)) {
					return false;
				}
			} catch (IOException e) {
				Log.e(TAG, "FTP download of " + fileName + " failed", e);
				return false;
			}
			// The contains check keeps a name from being listed twice when a download is repeated
			// after an earlier failure.
			if (!alreadyDownloadedItems.contains(fileName)) {
				alreadyDownloadedItems.add(fileName);
			}
			// the progress counts images, and each image is a pair of an X.JPG and a Y.JPG file
			if (fileName.contains("X.JPG") || fileName.contains("Y.JPG")) {
				downloadedPictures++;
				if (downloadProgress != null) {
					// Integer division counts a pair once both halves are in: with
					// downloadingCount 3, a_X.JPG reports 3 + 1/2 = 3 and a_Y.JPG reports 3 + 2/2
					// = 4.
					downloadProgress.setDownloadCount(downloadingCount + downloadedPictures / 2);
				}
			}
		}
		// An empty list returns true without any transfer.
		return true;
	}

	@Override
	public List<String> getAlreadyDownloadedItems() {
		return alreadyDownloadedItems;
	}

	@Override
	public HashMap<String, Date> getFileListHashMap() {
		return fileListHashMap;
	}

	@Override
	public void setConnectedDevice(String deviceName) {
		connectedDevice = deviceName;
	}

	@Override
	public void setDownloadProgressDialog(DownloadProgress downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	@Override
	public void setDownloadingCount(int count) {
		downloadingCount = count;
	}
}
