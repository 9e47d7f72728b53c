/*
 * Static helpers for the app's file storage: they find or create data folders on external or
 * internal storage, copy images picked from the gallery into them, read and write JSON files, and
 * build names for bundled HTML documents. Gallery imports look up the image's file path through
 * the media store and copy that file, or decode the content stream into a bitmap when no row comes
 * back. JSON writes first move the old file aside as a ".bak" copy, and reads join the file's
 * lines into one string before parsing. The remaining helpers format byte counts and compare them
 * against a 30 KB threshold. No state is shared apart from the log tag.
 */
package com.bosch.measuringmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.AppLanguage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils
{
	/**
	 * Log tag built from the fully qualified class name.
	 */
	public static String TAG = FileUtils.class.getCanonicalName();

	// Recursively delete a folder or a directory
	public static void deleteFolder(File folder)
	{
		// A path that is not a directory is ignored, so a plain file passed here is not deleted.
		if (folder.isDirectory())
		{
			String [] children = folder.list();
			for (String child : children)
			{
				File file = new File(folder, child);
				if (file.isDirectory())
				{
					// Children go first, depth-first, because File.delete fails on a directory
					// that still has entries; this leaves the folder empty by the time it is
					// deleted.
					deleteFolder(file);
				} else
				{
					file.delete();
				}
			}
			folder.delete();
		}
	}

	/**
	 * Creates the named subfolder under the root data folder when it is missing, so callers get an
	 * existing directory back.
	 */
	public static File getDirectory(String dirName)
	{
		File dir = new File(FileUtils.getRootDataDir().getAbsolutePath(), dirName);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	@SuppressWarnings("deprecation")
	public static File getDataDir(Context context)
	{
		File dataDir = null;
		// Uses the app-specific external files folder while the card is mounted, otherwise the
		// internal files folder; either way the result is the "FloorPlan" subfolder, created if
		// absent.
		if (isExternalStorageWritable())
		{
			dataDir = context.getExternalFilesDir(null);

		} else
		{
			dataDir = context.getFilesDir();
		}
		dataDir = new File(dataDir, "FloorPlan");
		if (!dataDir.exists())
		{
			dataDir.mkdirs();
		}
		return dataDir;
	}

	public static boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Only builds the path and does not create the folder, unlike the no-argument variant.
	 */
	public static File getRootDataDir(String name)
	{
		File sdDir = Environment.getExternalStorageDirectory();
		File appDir = new File(sdDir, name);
		return appDir;
	}

	/**
	 * Builds the "projects" folder path under the named folder on external storage without
	 * creating it.
	 */
	public static File getProjectDir(String name)
	{
		File sdDir = Environment.getExternalStorageDirectory();
		File appDir = new File(sdDir, name);
		File projectsDir = new File(appDir.getAbsolutePath(), "projects");
		return projectsDir;
	}

	/**
	 * Works the same way as getRootDataDir(): it creates the app folder and the marker file named
	 * by ConstantsUtils.NO_MEDIA_FILE_NAME. If creating the marker fails, the error is only logged
	 * and the folder is still returned.
	 */
	public static File getDataDir()
	{
		File sdDir = Environment.getExternalStorageDirectory();
		File appDir = new File(sdDir, "Measuring Master");
		if (!appDir.exists())
		{
			appDir.mkdirs();
		}
		try
		{
			File fileNoMedia = new File(appDir.getAbsolutePath() + File.separatorChar + ConstantsUtils.NO_MEDIA_FILE_NAME);
			if (!fileNoMedia.exists())
			{
				fileNoMedia.createNewFile();
			}
		}
		catch (IOException ex)
		{
			Log.e("FileUtils", "IOException", ex );
		}
		return appDir;
	}

	public static File getRootDataDir()
	{
		File sdDir = Environment.getExternalStorageDirectory();
		File appDir = new File(sdDir, "Measuring Master");
		if (!appDir.exists())
		{
			appDir.mkdirs();
		}
		try
		{
			File fileNoMedia = new File(appDir.getAbsolutePath() + File.separatorChar + ConstantsUtils.NO_MEDIA_FILE_NAME);
			if (!fileNoMedia.exists())
			{
				fileNoMedia.createNewFile();
			}
		}
		catch (IOException ex)
		{
			Log.e("FileUtils", "IOException", ex );
		}
		return appDir;
	}

	@SuppressWarnings("deprecation")
	public static File getTempFile(Context context, String url)
	{
		File imageFile = null;
		try
		{
			// The last URL segment becomes the temp-file prefix, which createTempFile requires to
			// be at least three characters. With a null suffix the name ends in ".tmp", e.g.
			// ".../photo.jpg" gives "photo.jpg<random>.tmp" in the cache folder.
			String fileName = Uri.parse(url).getLastPathSegment();
			imageFile = File.createTempFile(fileName, null, context.getCacheDir());
		}
		catch (IOException ex)
		{
			Log.e("FileUtils", "IOException", ex );
		}
		return imageFile;
	}

	/**
	 * Gives the same result as isExternalStorageWritable: true only for MEDIA_MOUNTED.
	 */
	public static boolean isExternalStorageAccessible()
	{
		boolean externalStorageAccessible = false;
	    String state = Environment.getExternalStorageState();
	    if(Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	// We can read and write the media
	    	externalStorageAccessible = true;
	    }
	    else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    {
	        // We can only read the media, which does not count as accessible
	    	externalStorageAccessible = false;
	    }
	    else
	    {
	        // Something else is wrong. It may be one of many other states,
	        // but all we need to know is we can neither read nor write
	    	externalStorageAccessible = false;
	    }
	    return externalStorageAccessible;
	}

	/**
	 * Returns null when the intent has no data, the query gives no cursor or no row, or the path is
	 * null or the file is missing. The copy always goes to the root data directory under targetName.
	 */
	public static File chooseImageFileFromGallery(Context context, Intent sourceFile, String targetName)
	{
		File chosenFile = null;
		Cursor cursor = null;
		Uri selectedImage = null;
		try
		{
			selectedImage = sourceFile.getData();
		} catch (NullPointerException npe)
		{
			Log.e(TAG, "NullPointerException in getting data");
			Log.e(TAG, npe.getMessage());
		}
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		if(selectedImage != null)
		{
			cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		}
		if (cursor != null)
		{
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty cursor makes moveToFirst return false, so the path stays null and the
			// method returns null.
			String imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			// The cursor is closed before any file work, so it is not held open during the copy.
			cursor.close();
			if (imagePath != null)
			{
				File imageFile = new File(imagePath);
				if (imageFile.exists())
				{
					File targetDir = FileUtils.getRootDataDir();
					if (!targetDir.exists())
					{
						targetDir.mkdir();
					}
					chosenFile = new File(targetDir, targetName);
					BitmapUtils.deleteImageFiles(chosenFile);
					try
					{
						copyFile(imageFile, chosenFile);
					} catch (IOException ex)
					{
						Log.e("FileUtils", "IOException", ex );
					}
				}
			}
		}
		return chosenFile;
	}

	public static void copyFile(File sourceFile, File destFile) throws IOException
	{
		// A missing source returns without error and leaves the destination untouched.
		if(!sourceFile.exists()) {
			return;
		}

		// Opening the output stream truncates any existing destination, and try-with-resources
		// closes both streams even if the transfer throws.
		try (FileInputStream inputStream = new FileInputStream(sourceFile);
				FileOutputStream outputStream = new FileOutputStream(destFile))
		{
			FileChannel source = inputStream.getChannel();
			FileChannel destination = outputStream.getChannel();
			destination.transferFrom(source, 0, source.size());
		}
	}

	public static FileFilter getDirFilter()
	{
		FileFilter dirFilter = new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				return (pathname != null && pathname.isDirectory());
			}
		};
		return dirFilter;
	}

	public static FilenameFilter getJsonFilenameFilter()
	{
		FilenameFilter jsonFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				// The match is case-sensitive, so "plan.JSON" is rejected.
				return (filename != null && filename.endsWith(".json"));
			}
		};
		return jsonFilter;
	}

	/**
	 * Returns null for a null or missing file; read errors are logged and also give null.
	 */
	private static String getStringFromFile(File jsonFile) throws IOException
	{
		String responseString = null;
		if (jsonFile != null && jsonFile.exists())
		{
			FileInputStream jsonFileInputStream = null;
			try
			{
				jsonFileInputStream = new FileInputStream(jsonFile);
				responseString = getStringFromStream(jsonFileInputStream);
			}
			catch (FileNotFoundException ex)
			{
				Log.e("FileUtils", "FileNotFoundException", ex );
			}
			catch (IOException ex)
			{
				Log.e("FileUtils", "IOException", ex );
			}
			finally
			{
				if (jsonFileInputStream != null)
				{
					jsonFileInputStream.close();
				}
			}
		}
		return responseString;
	}

	private static String getStringFromStream(InputStream is) throws IOException
	{
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
		StringBuilder responseStrBuilder = new StringBuilder();
		String inputStr;
		// readLine strips line breaks, so the lines are joined with nothing between them.
		while ((inputStr = streamReader.readLine()) != null)
		{
			responseStrBuilder.append(inputStr);
		}
		streamReader.close();
		return responseStrBuilder.toString();
	}

	/**
	 * Returns null when the file is missing, empty or not valid JSON; the cause is only logged.
	 */
	public static JSONObject jsonObjectFromFile(File jsonFile)
	{
		JSONObject jsonObject = null;
		try
		{
			String jsonString = getStringFromFile(jsonFile);
			if (jsonString != null && jsonString.length() > 0)
			{
				jsonObject = new JSONObject(jsonString);
			}
		} catch (IOException ex)
		{
			Log.e("FileUtils", "FileNotFoundException", ex);
		} catch (JSONException ex)
		{
			Log.e("FileUtils", "JSONException", ex );
		}
		return jsonObject;
	}

	public static boolean jsonToFile(JSONObject json, File jsonFile)
	{
		boolean outcome = false;
		if (json != null)
		{
			String jsonString = json.toString();
			outcome = jsonToFile(jsonString, jsonFile);
		}
		return outcome;
	}

	private static boolean jsonToFile(String jsonString, File jsonFile)
	{
		boolean outcome;
		// An existing file is renamed to "<name>.bak" before writing, replacing any older backup.
		// If the write then fails, the previous content survives only in that backup.
		if(jsonFile != null && jsonFile.exists())
		{
			File backupFile = new File(jsonFile.getAbsolutePath() + ".bak");
			if (backupFile.exists())
			{
				backupFile.delete();
			}
			jsonFile.renameTo(backupFile);
		}
		FileOutputStream jsonOutputStream = null;
		OutputStreamWriter fileWriterOut = null;
		try
		{
			if (jsonFile != null)
			{
				jsonOutputStream = new FileOutputStream(jsonFile);
				fileWriterOut = new OutputStreamWriter(jsonOutputStream);
				fileWriterOut.write(jsonString);
				// Success is recorded as soon as write returns; a later failure in close is only
				// logged and does not change the result.
				outcome = true;
			}
			else
			{
				outcome = false;
			}
		} catch (FileNotFoundException ex)
		{
			Log.e("FileUtils", "FileNotFoundException", ex );
			outcome = false;
		} catch (IOException ex)
		{
			Log.e("FileUtils", "IOException", ex );
			outcome = false;
		} finally
		{
			// The writer is closed before the underlying stream so that its buffered characters
			// are flushed into it first.
			if (fileWriterOut != null)
			{
				try
				{
					fileWriterOut.close();
				} catch (IOException ex)
				{
					Log.e("FileUtils", "IOException", ex );
				}
			}
			if (jsonOutputStream != null)
			{
				try
				{
					jsonOutputStream.close();
				} catch (IOException ex)
				{
					Log.e("FileUtils", "IOException", ex );
				}
			}
		}
		return outcome;
	}

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private FileUtils()
	{

	}

	public static File chooseImageFromGallery(Context context, Intent imageReturnedIntent, String desiredFileName)
	{

		File imageFile = null;

		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = null;
		// Get the Image from data
		Uri selectedImage = null;
		try
		{
			selectedImage = imageReturnedIntent.getData();
			if (selectedImage != null)
			{
				cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			}
		} catch (NullPointerException npe)
		{
		}
		// The file-path route is used when the media store returns at least one row. Otherwise,
		// including when the query throws or gives no cursor, the code falls back to decoding the
		// content stream.
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String imagePath = cursor.getString(columnIndex);
			cursor.close();
			if (imagePath != null)
			{
				File sourceFile = new File(imagePath);
				if (sourceFile != null && sourceFile.exists())
				{
					// Unlike chooseImageFileFromGallery, the copy goes to the folder returned by
					// getDataDir().
					File targetDir = getDataDir();
					if (!targetDir.exists())
					{
						targetDir.mkdir();
					}
					File chosenFile = new File(targetDir, desiredFileName);
					BitmapUtils.deleteImageFiles(chosenFile);
					try
					{
						copyFile(sourceFile, chosenFile);
					} catch (IOException e)
					{
					}
					imageFile = chosenFile;
				}
			}
		} else
		{
			try
			{
				InputStream inputStream = null;
				if (selectedImage != null)
				{
					inputStream = context.getContentResolver().openInputStream(selectedImage);
				}
				// When the stream cannot be decoded into a bitmap, the method returns null.
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap == null)
				{
					imageFile = null;
				} else
				{
					File targetDir = getDataDir();
					if (!targetDir.exists())
					{
						targetDir.mkdir();
					}
					File chosenFile = new File(targetDir, desiredFileName);
					// The decoded bitmap is written under desiredFileName through BitmapUtils
					// rather than copying the original bytes.
					BitmapUtils.saveBitmapAsImage(chosenFile, bitmap);
					imageFile = chosenFile;
				}

			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return imageFile;
	}

	public static boolean deleteFile(String path)
	{
		boolean result = false;
		if (path != null && !path.equalsIgnoreCase(null))
		{
			File file = new File(path);
			// Returns the result of File.delete when the file exists, and false when the path is
			// null or nothing exists there.
			if (file.exists()) return file.delete();
		}

		return result;
	}

	public static Uri getFileURI(File file)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return FileProvider.getUriForFile(MeasuringMasterApp.getMMAppContext(), "com.bosch.measuringmaster.provider", file);
		}
		else
		{
			return Uri.fromFile(file);
		}
	}

	/**
	 * type must be non-null because equals is called on it. The language code is lowercase for
	 * "eula" and uppercase otherwise, with "en"/"EN" when locale is null. Examples: French with
	 * "imprint" gives "MT1_MT2_Imprint_FR.html", and any unknown type such as "privacy" gives
	 * "MT1_Privacy_FR.html".
	 */
	public static String getFilename(Locale locale,String type)
	{
		String lang = "EN";
		String fileName = "";
		
		if(type.equals("eula"))
		{
			lang = "en";
		}
		
		if (locale != null)
		{
			if(type.equals("eula"))
			{
				lang = locale.getLanguage().toLowerCase(Locale.US);
			}
			else
			{
				lang = locale.getLanguage().toUpperCase(Locale.US);
			}
		}

		switch (type)
		{
			case "eula":
				fileName = "eula";
				break;
			case "imprint":
				fileName = "Imprint";
				break;

			default:
				fileName = "Privacy";

		}
		
		switch (type)
		{
			case "eula":
					return String.format("Google PlayStore_%s.html", lang);
			case "imprint":
					return String.format("MT1_MT2_%s_%s.html", fileName, lang);
			default:
					return String.format("MT1_%s_%s.html", fileName, lang);
		}
	}

	public static String getFAQFilename(Locale locale)
	{
		String lang = "en";

		if (locale != null)
		{
			// The two Chinese locales are matched by reference against the AppLanguage locale
			// objects. They use the full locale string in lowercase, keeping the country part, so
			// the two scripts get separate asset folders; all other locales use the language code
			// alone.
			if(locale == AppLanguage.SIMPLIFIED_CHINESE.getLocale() || locale == AppLanguage.TRADITIONAL_CHINESE.getLocale())
			{
				lang = locale.toString().toLowerCase(Locale.US);
			}
			else
			{
				lang = locale.getLanguage().toLowerCase(Locale.US);
			}
		}

		return String.format("%s/FAQ-Measuring_Master.html", lang);
	}

	/**
	 * Reads an asset as UTF-8 and joins its lines without line breaks. On IOException it returns
	 * whatever was read so far, which may be an empty string.
	 */
	public static String readFAQFile(String filepath, Activity mActivity)
	{
		InputStream faqInputStream;

		StringBuilder aBuilder = new StringBuilder();
		try
		{
			faqInputStream = mActivity.getAssets().open(filepath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(faqInputStream, "UTF-8"));

			String aDataRow = "";

			while ((aDataRow = reader.readLine()) != null)
			{
				aBuilder.append(aDataRow);
			}

			reader.close();

		}
		catch (IOException ex)
		{
			Log.e(TAG, "IOException ", ex);
		}

		return aBuilder.toString();
	}

	/**
	 * Picks the largest unit whose value is strictly above 1, with two decimals. For example, 1536
	 * gives k = 1.5, so "1.50 KB". 1024 gives k = 1.0, which is not above 1, so the result is
	 * "1024.00 B".
	 */
	public static String formatFileSize(long size)
	{
		double b = size;
		double k = size / 1024.0f;
		double m = ((size / 1024.0f) / 1024.0f);
		double g = (((size / 1024.0f) / 1024.0f) / 1024.0f);
		double t = ((((size / 1024.0f) / 1024.0f) / 1024.0f) / 1024.0f);
		String hrSize = "";
		DecimalFormat dec = new DecimalFormat("0.00");

		if (t > 1)
		{
			hrSize = dec.format(t).concat(" TB");
		}
		else if (g > 1)
		{
			hrSize = dec.format(g).concat(" GB");
		}
		else if (m > 1)
		{
			hrSize = dec.format(m).concat(" MB");
		}
		else if (k > 1)
		{
			hrSize = dec.format(k).concat(" KB");
		}
		else
		{
			hrSize = dec.format(b).concat(" B");
		}

		return hrSize;
	}

	public static boolean isDifferenceOfFileSizeAcceptable(long sizeA , long sizeB)
	{
		// Only sizeB minus sizeA counts, so a negative difference is never acceptable. A
		// difference of 40960 bytes is 40 KB and returns true, while 20480 bytes is 20 KB and
		// returns false.
		float hrSize = ((sizeB - sizeA) / 1024.0f);

		// if hrSize is less than 30 KB
		if(hrSize < 30)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static boolean isSizeLessThanAcceptableSize(long size)
	{
		// The bound is exclusive: 30720 bytes is exactly 30 KB and returns false, while 30000
		// bytes is about 29.3 KB and returns true.
		float hrSize = (size / 1024.0f);

		// if hrSize is less than 30 KB
		if(hrSize < 30)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
