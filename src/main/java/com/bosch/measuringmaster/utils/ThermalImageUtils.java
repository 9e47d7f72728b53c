/*
 * Prepares thermal images pulled over FTP for display and import, and checks that local files are
 * the expected JPEG captures. formThermalImageMap stamps each item with its date from the FTP
 * client, sorts newest first and groups the items by day into an ordered map. getListOfTitle and
 * isAllItemInGroupSelected work on that map's keys and groups for selection.
 * checkForRemainingThermalImages and saveDownloadDateAndName use the project's last-imported
 * name-to-date map to skip images that were already downloaded. validGTCFile reads a whole file
 * into memory and checks its name, its JPEG start and end markers, and a few header bytes.
 */
package com.bosch.measuringmaster.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermalImageAdapterItem;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.wifi.FTPClientMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThermalImageUtils {

    public static List<String> checkForRemainingThermalImages(List<String> listOfFileNames,
                                                              HashMap<String, Date> currentFileList, ProjectModel selectedProject) {
        //Removed files which were downloaded from the list of remaining files
        HashMap<String, Date> downloadedList = selectedProject.getLastImported();
        // Only names are compared, not dates, so a file downloaded before counts as done even if
        // its timestamp on the device has changed.
        for (Map.Entry<String, Date> entry : currentFileList.entrySet()) {
            if (downloadedList.containsKey(entry.getKey())) {
                listOfFileNames.remove(entry.getKey());
            }
        }
        // The caller's list is changed in place and then returned. Names missing from
        // currentFileList are always kept.
        return listOfFileNames;
    }

    //This function is for saving the new list of last imported images in the selected project
    public static void saveDownloadDateAndName(ProjectModel selectedProject,
                                               HashMap<String, Date> fileListHashMap, IProjectManager manager) {
        // listFiles returns null when this hidden temp folder does not exist, and then the project
        // is not updated at all.
        File copyDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".GTC_TEMP");
        final File[] extractedImage = copyDirectory.listFiles();
        if (extractedImage != null) {
            if (selectedProject != null) {
                // The project's last-imported map is replaced with the given map, not merged with
                // it, and then marked modified and saved.
                selectedProject.setLastImported(fileListHashMap);
                selectedProject.setModified(true);
                manager.savePictureProject(selectedProject);
            }
        }
    }

    // Form Live/Capture Thermal images in list format
    public static LinkedHashMap<String, List<ThermalImageAdapterItem>> formThermalImageMap(List<ThermalImageAdapterItem> fileNameList, FTPClientMgr ftpClient
            , Context context) {
        //set time/date for the images
        HashMap<String, Date> fileListHashMap = ftpClient.getFileListHashMap();
        // Each item's date is looked up by its name in the FTP listing; an item whose name is not
        // in the listing gets a null date.
        for (ThermalImageAdapterItem item : fileNameList) {
            item.setDate(fileListHashMap.get(item.getName()));
        }

        //sort according to date
        Collections.sort(fileNameList, new Comparator<ThermalImageAdapterItem>() {
            @Override
            public int compare(ThermalImageAdapterItem rs1, ThermalImageAdapterItem rs2) {
                // The arguments are compared in reverse order, so the newest image comes first.
                return rs2.getDate().compareTo(rs1.getDate());
            }
        });
        // Grouping relies on this sort: LinkedHashMap keeps the order in which each title is first
        // inserted, so day groups come out newest first.
        return createThermalImageMap(fileNameList, context);
    }

    /**
     * An empty group counts as fully selected.
     */
    public static boolean isAllItemInGroupSelected(List<ThermalImageAdapterItem> list) {
        //checks if all the thermal items in a single date are checked
        for (int position = 0; position < list.size(); position++) {
            if (!list.get(position).isSelected()) {
                return false;
            }
        }
        return true;
    }

    // Create a Linked hash map for thermal Images
    private static LinkedHashMap<String, List<ThermalImageAdapterItem>> createThermalImageMap(List<ThermalImageAdapterItem> fileNameList, Context context) {
        LinkedHashMap<String, List<ThermalImageAdapterItem>> newMap = new LinkedHashMap<>();

        // The whole list is rescanned for every item, so each day's group is rebuilt once per item
        // in it. For example, items A and B on one day and C on the day before give two keys: the
        // later day maps to [A, B] and the earlier day maps to [C].
        for (int position = 0; position < fileNameList.size(); position++) {
            String title = formatTimestamp(context, fileNameList.get(position).getDate());
            // Putting a title again replaces its value with an identical list and leaves its
            // position in the map unchanged.
            newMap.put(title, addToThermalList(fileNameList, fileNameList.get(position).getDate(), context));
        }
        return newMap;
    }

    //Returns Thermal images for particular date
    private static List<ThermalImageAdapterItem> addToThermalList(List<ThermalImageAdapterItem> fileNameList, Date date, Context context) {
        List<ThermalImageAdapterItem> newList = new ArrayList<>();
        for (ThermalImageAdapterItem name : fileNameList) {
            // Items match when their formatted day strings are equal, so images taken at different
            // times on the same day share a group.
            if (formatTimestamp(context, name.getDate()).equals(formatTimestamp(context, date))) {
                newList.add(name);
            }
        }
        return newList;
    }

    /**
     * get the list of title from the linked hash map
     *
     * @param map map of date titles to thermal images
     * @return map of the titles, each set to false
     */
    public static LinkedHashMap<String, Boolean> getListOfTitle(LinkedHashMap<String, List<ThermalImageAdapterItem>> map) {
        // Titles keep the map's order, and each starts unselected.
        LinkedHashMap<String, Boolean> list = new LinkedHashMap<>();
        for (String title : map.keySet()) {
            list.put(title, false);
        }
        return list;
    }

    //This function is used to check if the thermal item is selected or not
    public static boolean ifSelectedThermalItemExists(String tempName, ArrayList<String> selectedThermalList) {
        // The search is linear with exact, case-sensitive string equality.
        for (String each : selectedThermalList) {
            if (each.equals(tempName)) {
                return true;
            }
        }
        return false;
    }

    // To check for Date formats
    private static String formatTimestamp(Context context, Date date) {
        // Only the language of the current configuration is used, and it falls back to English
        // when the language is empty.
        String languageToLoad = context.getResources().getConfiguration().locale.getLanguage();
        Locale locale;
        if (languageToLoad != null && !languageToLoad.equals("")) {
            locale = new Locale(languageToLoad);
        } else {
            locale = new Locale("en");
        }
        // The pattern gives a two-digit day, month and year. That string is both the group title
        // and the grouping key.
        return new SimpleDateFormat("dd/MM/yy", locale).format(date);
    }

    //Validate GTC file supported by the application
    public static boolean validGTCFile(File file) {
        if (file != null) {
            //Check minimum size for file.
            if (file.length() < 2) {
                return false;
            }
            //Check file name.
            if (!file.getName().startsWith("RB")) {
                return false;
            }
            // The suffix check is case-sensitive, so a name ending in ".jpg" is rejected.
            if (!file.getName().endsWith(".JPG")) {
                return false;
            }
            InputStream ip = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            byte[] bytes = null;
            long length = file.length();
            // If opening fails, the stream stays null, the read below throws, and the general
            // catch returns false.
            try {
                ip = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                int count = 0;
                byte[] buffer = new byte[1024];
                // The whole file is buffered in memory 1024 bytes at a time, so memory use grows
                // with file size.
                while ((count = ip.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, count);

                }
                bytes = byteArrayOutputStream.toByteArray();
                // The first two bytes must be the JPEG start-of-image marker FF D8.
                if (!String.format("%02X", bytes[0]).equals("FF")) {
                    return false;
                }
                if (!String.format("%02X", bytes[1]).equals("D8")) {
                    return false;
                }
                //Check end of file
                if (!String.format("%02X", bytes[(int) (length - 2)]).equals("FF")) {
                    return false;
                }
                // The bytes at length - 2 and length - 1 must be the JPEG end-of-image marker FF
                // D9, indexed from the length read before opening the file.
                if (!String.format("%02X", bytes[(int) (length - 1)]).equals("D9")) {
                    return false;
                }
                //Files ending in Y.JPG need byte 36 to be 0x34 or 0x36.
                if (file.getName().endsWith("Y.JPG")) {
                    // 54 and 52 are the decimal forms of the 0x36 and 0x34 named in the comment
                    // above. A file shorter than 37 bytes throws on this index and is rejected by
                    // the catch.
                    if ((bytes[36] != 54) && (bytes[36] != 52)) {
                        return false;
                    }
                }
                // Offset 20 must hold FF followed by one of three accepted bytes at offset 21. A
                // file too short for these offsets throws and ends in the catch.
                if (!String.format("%02X", bytes[20]).equals("FF")) {
                    return false;
                }
                if (!String.format("%02X", bytes[21]).equals("EF")
                        && !String.format("%02X", bytes[21]).equals("DB")
                        && !String.format("%02X", bytes[21]).equals("E1")) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a null stream or an index past the end, makes the file
                // invalid rather than reaching the caller.
                return false;
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close. Close failures are only logged.
                try {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                } catch (Exception e) {
                    Log.e("Thermal Activity ", " Exception in closing the Byte Array Output stream ", e);
                }
                try {
                    if (ip != null) {
                        ip.close();
                    }
                } catch (Exception e) {
                    Log.e("Thermal Activity ", " Exception in closing the Input stream ", e);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    //Send Project details of the selected project to open plan
    public static Bundle populateProjectDetailsForPlan(Bundle bundle, ProjectModel projectModel) {
        // A null project leaves the bundle untouched. Either way the same bundle instance is
        // filled and returned.
        if (projectModel != null) {
            bundle.putString("project_identifier", projectModel.getIdentifier());
            bundle.putString("project_name", projectModel.getName());
            bundle.putString("street", projectModel.getStreet());
            bundle.putString("street_num", projectModel.getStreetNo());
            bundle.putString("city", projectModel.getCity());
            bundle.putString("zip_code", projectModel.getZipCode());
            bundle.putString("country", projectModel.getCountry());
            bundle.putString("customer_name", projectModel.getCustomerName());
            bundle.putString("phone", projectModel.getPhone());
            bundle.putString("email", projectModel.getEmail());
            bundle.putString("modified_date", JsonUtils.formatPlanDate(projectModel.getModifiedDate()));
            // The picture key is set only when a path exists, so readers must allow the
            // "project_image" key to be missing.
            if (projectModel.getPathToPicture() != null) {
                bundle.putString("project_image", projectModel.getPathToPicture());
            }
        }
        return bundle;
    }
}
