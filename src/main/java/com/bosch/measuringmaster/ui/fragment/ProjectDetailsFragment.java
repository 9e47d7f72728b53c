package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.MaterialCalculatorAdapterItem;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.RoomModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.ImportProjectImageService;
import com.bosch.measuringmaster.service.project.PDFExportService;
import com.bosch.measuringmaster.service.project.procore.UploadToVendorProcore;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.EntryCustomerDataPhone;
import com.bosch.measuringmaster.ui.activity.ExportActivity;
import com.bosch.measuringmaster.ui.activity.MaterialCalculatorActivity;
import com.bosch.measuringmaster.ui.activity.ProjectExportOptionsChooserActivity;
import com.bosch.measuringmaster.ui.activity.RemoveProjectPhotoActivity;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.ui.activity.procore.OAuth2ProcoreActivity;
import com.bosch.measuringmaster.ui.activity.procore.ProcoreTargetFolderActivity;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.bosch.measuringmaster.ui.pdf.impl.PdfRendererFactory;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.Procore.AlertDialogueUtil;
import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPdfExporter so the export dialogs and activities can call back into exportPdf,
 * renderPdf and sendPdf, and implements the three dismiss-listener interfaces so they can report
 * through onDialogDismiss whether the PDF chooser is still open.
 */
public class ProjectDetailsFragment extends DialogFragment implements View.OnClickListener, IPdfExporter, ProjectExportChooserDialogFragment.onPDFDismissListner,
    ExportDialogFragment.onPDFDismissListner, MaterialCalculatorFragment.onPDFDismissListner {
    //UI References
    private TextView textPhoneNumber;
    private TextView textEmail;

    private ImageView imgProjectPicture;
    private ImageView imgCamera;
    private TextView textPicture;
    /**
     * One progress dialog shared by exportPdf, both receivers, sendPdf and uploadFileToProcore;
     * each step dismisses it when its work ends. exportPdfMaterial uses its own local dialog
     * instead.
     */
    private ProgressDialog progress;
    /**
     * Set by removeProjectPicture. setProjectIcon reads it to clear the picture path, and
     * saveProjectPicture reads it and resets it to false when persisting the removal.
     */
    private boolean mImageRemoved = false;

    private Button exportChooserButton;
    private Button exportProcoreChooserButton;
    private Button materialCalculatorBtn;
    /**
     * Both chooser dialogs are kept in fields so onSaveInstanceState can store or re-wire them
     * before the fragment is recreated.
     */
    private ExportDialogFragment exportPDFChooserDialog;
    private ProjectExportChooserDialogFragment projectExportPDFChooserDialog;

    /**
     * URI of mImageFile, passed as EXTRA_OUTPUT to every camera intent in openImportImageIntent so
     * the capture lands in the working file.
     */
    private Uri mOutputuri;
    /**
     * Working picture file, named project.jpeg, in the root data directory. saveProjectPicture
     * hands it to the project manager on pause when it still exists on disk.
     */
    private File mImageFile;
    private AlertDialog alertDialogGPS;
    private AlertDialog alertDialogCall;
    /**
     * Path of the last generated PDF, read from the PDF_FILE_PATH extra. onActivityResult reuses
     * it to mail the PDF when the viewer started with request code 10 comes back cancelled. Being
     * static, it is shared by every instance of this fragment.
     */
    private static String filePath;
    /**
     * Replaced on every getCurrentProject call, so it always points at whatever the project
     * manager returned most recently for the selected project id.
     */
    private ProjectModel currentProject;
    private View cutomer_data_view;
    private ArrayList<String> selectedAreas;
    private ArrayList<String> selectedName;
    /**
     * Written to the bundle as PDF_ALERT_OPEN on every save; onCreateView calls
     * initializePDFExportDialog again when it reads true. onDialogDismiss keeps it up to date.
     */
    private boolean isPDFDialogOpen = false;
    /**
     * Chooses where a finished PDF goes. True sends the PROJECT_PDF_CREATED result to
     * uploadFileToProcore, false sends it to handleShareFileCreated. It is set after a target
     * folder is chosen (request 301) and cleared by the plain export button and by a started
     * upload.
     */
    private boolean uploadToProcore = false;
    /**
     * Filled with companyId, companyName, projectId, projectName, folderId and folderName from
     * ProcoreTargetFolderActivity's result. It is passed to the phone export chooser and to the
     * upload call.
     */
    private JSONObject targetFolder = new JSONObject();

    private ExportSettings exportSettings;

    /**
     * Listens for the logo-created, logo-error and PDF-created actions registered in onResume. The
     * error action has no branch of its own and only dismisses the progress dialog.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the action check, so any delivered action closes a visible progress
            // dialog.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if ("TEMPLATE_LOGO_CREATE_OK".equals(intent.getAction())) {
                // grab the file path
                IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
                // Rebuilds the working-file path rather than trusting mImageFile, so the result is
                // read from the fixed project.jpeg in the root data directory even when mImageFile
                // was never set.
                mImageFile = new File(FileUtils.getRootDataDir(), "project.jpeg");
                Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                // A null decode means the file is missing or unreadable; in that case the card and
                // the project stay unchanged.
                if (bitmap != null) {
                    imgProjectPicture.setImageBitmap(bitmap);
                    imgCamera.setVisibility(View.GONE);
                    // The project is marked modified before the image is handed to the project
                    // manager. The working file is then passed to BitmapUtils.deleteImageFiles, so
                    // saveProjectPicture on the next pause finds no file to persist again.
                    currentProject.setModified(true);
                    projectManager.setProjectImage(currentProject, mImageFile, false);
                    BitmapUtils.deleteImageFiles(mImageFile);
                    textPicture.setVisibility(View.GONE);
                }
            } else if ("PROJECT_PDF_CREATED".equals(intent.getAction())) {
            	// Undoes the orientation lock applied by the export methods, so the screen follows
            	// the sensor again once the PDF exists.
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if(progress != null && progress.isShowing()){
				    progress.dismiss();
				}
                if (intent != null) {
                    // The flag set earlier in the flow picks the destination: upload to the chosen
                    // folder, or open and share locally.
                    if (uploadToProcore) {
                        uploadFileToProcore(intent);
                    }
                    else {
                        handleShareFileCreated(intent);
                    }
                }
            }
        }
    };

    /**
     * Receives the outcome of the upload started in uploadFileToProcore and reports it in an
     * alert. Only PROCORE_UPLOAD_RESULT is registered for it in onResume.
     */
    private final BroadcastReceiver mReceiverProcoreExport = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if ("PROCORE_UPLOAD_RESULT".equals(intent.getAction())) {
                if (intent != null) {
                    String returnResult = intent.getStringExtra("PROCORE_UPLOAD_RESULT");
                    String returnResultMessage = intent.getStringExtra("PROCORE_UPLOAD_RESULT_MESSAGE");

                    // The title rebuilds the same name uploadFileToProcore used. For example, a
                    // project named "Site A" gives "Document titled Site_A_Picture" followed by
                    // the returned message.
                    AlertDialogueUtil.displayAlertDialogue(getActivity(), returnResult, "Document titled " + currentProject.getName().replace(' ', '_') + "_Picture" + returnResultMessage);
                }

            }
            else {
                // Only reached for an action other than PROCORE_UPLOAD_RESULT, which the filter
                // registered in onResume does not deliver to this receiver.
                Toast.makeText(getActivity(), R.string.export_to_procore_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Together with routeDialogOpen, this is saved only while the matching alert is showing.
     * onCreateView reopens that alert when the restored value is true.
     */
    private boolean callDialogOpen;
    private boolean routeDialogOpen = false;
    /**
     * Assigned in onCreateView. It supplies the locale switch in exportPdf and the unit formatting
     * and unit checks in calculateMeasurements.
     */
    private AppSettings appSettings;
    /**
     * initializeTextView fills these lists from the project and sorts them. renderPdfNewChooser
     * clears them and refills them from the chosen ids. renderPdf iterates them, and a null entry
     * is skipped.
     */
    private ArrayList<PlanModel> sortedPlans;
    private ArrayList<PictureModel> picplans;
    private ArrayList<ThermoModel> thermoModels;
    private ArrayList<CalculatorModel> calculatorModels;
    private ArrayList<NoteModel> noteModels;
    private ArrayList<NoteModel> todosModels;
    /**
     * Chosen plan and wall ids, used by calculateMeasurements to count plan objects and wall
     * objects. renderPdfNewChooser replaces them only when the new selection is non-empty.
     */
    private ArrayList<String> selectedPlanIds;
    private ArrayList<String> selectedWallIds;
    private ArrayList<String> selectedHeaders;
    /**
     * Running totals for the material calculation. resetMaterialCalculation zeroes the plan and
     * wall areas and the three wall-object counters after each export.
     */
    private Double totalPlanArea = 0.0D;
    private ArrayList<WallModel> unAttachedWalls;
    private String planAreaLabel;
    private Double totalWallArea = 0.0D;
    private Double doorArea = 0.0D;
    private Double windowArea = 0.0D;
    private Double doorAreaChecked = 0.0D;
    private int unattachedWallDoorCount = 0;
    private int unattachedWallWindowCount = 0;
    private int unattachedWallEnergyCount = 0;
    private int planObjectsCount = 0;
    /**
     * A non-null savedLanguageKey means exportPdf has switched the app to English for an export.
     * restoreSavedLanguage uses it together with savedLocale to switch back and then clears it.
     */
    private String savedLanguageKey = null;
    private String savedLocale = null;

    /**
     * Takes no arguments; the project comes from MeasuringMasterApp's selected project id, not
     * from fragment arguments.
     */
    public static ProjectDetailsFragment newInstance() {
        return new ProjectDetailsFragment();
    }

    public ProjectDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Without storage permission no view is inflated and null is returned. onPause and
        // onResume repeat the same check, so the receivers are registered and unregistered under
        // the same condition.
        if (DeviceUtils.checkStoragePermission(getActivity())) { 
            cutomer_data_view = inflater.inflate(R.layout.fragment_project_details, container, false);
            // currentProject has to be loaded before initializeTextView, which fills the card and
            // the model lists from it.
            currentProject = getCurrentProject();
            initializeTextView();
            // Reopens the alerts that were showing when the state was saved.
            // openRouteNavigateDialog reads the address from the currentProject loaded just above.
            if (savedInstanceState != null) {
                routeDialogOpen = savedInstanceState.getBoolean("GPS_ALERT_OPEN");
                if (routeDialogOpen) {
                    openRouteNavigateDialog();
                }
                callDialogOpen = savedInstanceState.getBoolean("CALL_ALERT_OPEN");
                if (callDialogOpen) {
                    openCallDialog();
                }
                initializeTextView();
                // The export dialog is recreated only on tablets, because
                // initializePDFExportDialog does nothing on phones.
                if (savedInstanceState.getBoolean("PDF_ALERT_OPEN"))
                    initializePDFExportDialog();
            }
            // appSettings stays null when the host is not an Activity; the export locale switch
            // and the unit formatting both read it.
            if (getActivity() instanceof Activity) {
                appSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings();
            }

        }
        return cutomer_data_view;
    }

    /**
     * Tablet-only: shows ExportDialogFragment tagged with its class name, with this fragment as
     * exporter and dismiss listener, and sets isPDFDialogOpen so the next state save records it.
     */
    private void initializePDFExportDialog() {
        if (DeviceUtils.isTablet(getActivity())) {
            exportPDFChooserDialog = ExportDialogFragment.newInstance(getActivity(), getString(R.string.project_level_export));
            exportPDFChooserDialog.setPdfExporter(this);
            exportPDFChooserDialog.setPdfListner((ExportDialogFragment.onPDFDismissListner) this);
            String className = ExportDialogFragment.class.getName();
            exportPDFChooserDialog.show(getFragmentManager(), className);
            isPDFDialogOpen = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        // The picture is saved only for a project that still exists and is not deleted, which
        // keeps a removed project from being written back.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            if (getCurrentProject() != null && !getCurrentProject().isDeleted()) {
                saveProjectPicture(getCurrentProject());
            }
            if (progress != null) {
                progress.dismiss();
            }
            // On phones this writes the customer-data title into the export settings before the
            // receivers are released.
            saveTitleText();
            // Must pair with the registrations in onResume. Both sit behind the same permission
            // check, so nothing is unregistered that was never registered.
            getActivity().unregisterReceiver(mReceiver);
            getActivity().unregisterReceiver(mReceiverProcoreExport);
        }
        super.onPause();
    }

    /**
     * Phones only: stores the customer-data string as the export title name through the cached
     * ExportSettings. Nothing happens when those settings cannot be loaded.
     */
    private void saveTitleText() {
        if (!DeviceUtils.isTablet(getActivity())) {

            ExportSettings exportSettings = getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(getResources().getString(R.string.customer_data));
                exportSettings.store();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            // Refreshing the picture on every resume picks up an image written while the camera or
            // gallery was in front.
            setProjectIcon(getCurrentProject());
            // mReceiver is registered once for each of its three actions; mReceiverProcoreExport
            // is registered only for the upload result.
            registerAppReceiver(mReceiver, new IntentFilter("TEMPLATE_LOGO__CREATE_ERROR"));
            registerAppReceiver(mReceiver, new IntentFilter("TEMPLATE_LOGO_CREATE_OK"));
            registerAppReceiver(mReceiver, new IntentFilter("PROJECT_PDF_CREATED"));
            registerAppReceiver(mReceiverProcoreExport, new IntentFilter("PROCORE_UPLOAD_RESULT"));
        }
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so only broadcasts from
     * inside the app reach it; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Lazily caches the export settings. When there is no activity on the first call it returns
     * null, and the next call tries again.
     */
    private ExportSettings getExportSettings() {
        if (exportSettings == null) {
            if (getActivity() != null) {
                exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
            }
        }
        return exportSettings;
    }

    /** Switches back to the language and locale saved before an export in English. */
    private void restoreSavedLanguage() {
        // The language key is put back into appSettings and the field is cleared before the
        // configuration is updated, so a second call finds null and does nothing.
        if (savedLanguageKey != null) {
            Configuration config = new Configuration();
            Locale locale = new Locale(savedLocale);
            Locale.setDefault(locale);
            config.locale = locale;
            appSettings.setLanguageKey(savedLanguageKey);
            savedLanguageKey = null;
            getResources().updateConfiguration(config, null);
        }
    }

    /**
     * Called for PROJECT_PDF_CREATED when no upload is pending. It opens the PDF in a viewer with
     * request code 10 when one is installed, and otherwise mails it right away.
     */
    private void handleShareFileCreated(Intent intent) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (intent != null) {
            filePath = intent.getStringExtra("PDF_FILE_PATH");
            try {
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setType("application/pdf");
                        // A type-only ACTION_VIEW query tells whether any PDF viewer is installed
                        // before the file URI is attached.
                        if (getActivity().getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            Uri fileURi = FileUtils.getFileURI(file);
                            // From API 24 the URI from FileUtils has to carry a read grant for the
                            // viewer to open it.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            target.setDataAndType(fileURi, "application/pdf");
                            startActivityForResult(target, 10);
                        } else {
                            Toast.makeText(getActivity(), R.string.pdf_preview_not_present, Toast.LENGTH_LONG).show();
                            exportPdfViaMail(filePath, currentProject.getName());
                        }
                    }
                } else {
                    // A null path gives the error toast, while a path whose file is missing gives
                    // no message at all.
                    Toast.makeText(getActivity(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                // Runs for every outcome except ActivityNotFoundException, so the language is
                // switched back even when no file was produced.
                restoreSavedLanguage();


                // Removes any sticky copy of this broadcast, so registering the receiver again in
                // a later onResume does not deliver the same PDF result twice.
                getActivity().removeStickyBroadcast(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param filepath File path that needs to be sent through email.
     * @param fileName Name of the file sent through mail
     */
    private void exportPdfViaMail(String filepath, String fileName) {
        // Sends a one-element URI list with ACTION_SEND_MULTIPLE and uses the project name as the
        // subject. No chooser is shown, and when no mail app exists the failure is only logged.
        File file = new File(filepath);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(FileUtils.getFileURI(file));
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uris);
        emailIntent.setType("text/html");
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("ProjectDetailsFragment ", "exportPdfViaMail: There are no email applications installed. ", ex);
        }
    }

    /**
     * Joins the trimmed non-empty address parts with spaces. Example: street "Main St", number
     * "12", empty zip, city "Springfield", empty country gives "Main St 12 Springfield ". An empty
     * street makes the text start with a single space.
     */
    private void openRouteNavigateDialog() {
        //redirect to maps application.
        String addressToNavigate;
        if (!currentProject.getStreet().trim().isEmpty()) {
            addressToNavigate = currentProject.getStreet().trim() + " ";
        } else {
            addressToNavigate = " ";
        }
        if (!currentProject.getStreetNo().trim().isEmpty()) {
            addressToNavigate = addressToNavigate.concat(currentProject.getStreetNo().trim() + " ");
        }
        if (!currentProject.getZipCode().trim().isEmpty()) {
            addressToNavigate = addressToNavigate.concat(currentProject.getZipCode().trim() + " ");
        }
        if (!currentProject.getCity().trim().isEmpty()) {
            addressToNavigate = addressToNavigate.concat(currentProject.getCity().trim() + " ");
        }
        if (!currentProject.getCountry().trim().isEmpty()) {
            addressToNavigate = addressToNavigate.concat(currentProject.getCountry().trim());
        }

        // The listener needs a final copy of the address to use it when the OK button is pressed.
        final String addNavigate = addressToNavigate;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.navigation_to) + " \"" + addNavigate + "\" " + getResources()
            .getString(R.string.will_be_started));
        builder.setTitle(R.string.maps_header);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The address is appended to the navigation URI as it is. When no app resolves the
                // intent, a toast appears instead of the navigation.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + addNavigate);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_maps_app),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Stored so onSaveInstanceState can check whether it is showing and record
        // routeDialogOpen.
        alertDialogGPS = builder.create();
        alertDialogGPS.show();
    }

    /**
     * Does nothing when the phone field is empty. The title is the number in bold and centered.
     * The positive button opens the dialer with ACTION_DIAL, so the user still confirms the call
     * there.
     */
    private void openCallDialog() {
        if (textPhoneNumber != null && textPhoneNumber.getText().length() > 0) {
            final String number = textPhoneNumber.getText().toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView callTitle = new TextView(getActivity());
            callTitle.setText(number);
            callTitle.setGravity(Gravity.CENTER);
            callTitle.setPadding(35, 35, 35, 35);
            callTitle.setTextSize(19);
            callTitle.setTypeface(null, Typeface.BOLD);
            builder.setCustomTitle(callTitle);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.alert_option_call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The URI scheme comes from the tel string resource, with the number shown in
                    // the field appended to it.
                    String scheme = getResources().getString(R.string.tel) + number;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(scheme));
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_call_app),
                            Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // Kept so onSaveInstanceState can see whether the call alert is showing.
            alertDialogCall = builder.create();
            alertDialogCall.show();
        }
    }

    /**
     * toString never returns null here, so only the length check matters. An empty address does
     * nothing; otherwise a mailto chooser opens, or a toast when no mail app resolves.
     */
    private void openEmailClient() {
        String emailid = textEmail.getText().toString();
        if (emailid != null && emailid.length() > 0) {
            Uri uri = Uri.parse("mailto:" + emailid);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(uri);
            if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_header)));
            } else {
                Toast
                    .makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_email_app), Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

    /**
     * Tablets show EditCustomerDataTablet as a non-cancelable dialog, replacing any fragment
     * tagged "dialog"; phones start EntryCustomerDataPhone. Either way, onActivityResult refreshes
     * the card when result code 120 arrives.
     */
    private void editCustomerData() {

        if (DeviceUtils.isTablet(getActivity())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            DialogFragment newFragment = EditCustomerDataTablet.newInstance(getActivity(), getResources().getString(R.string.edit_project));
            // The target fragment lets the dialog report back through onActivityResult, where
            // result code 120 is handled whatever the request code was.
            newFragment.setTargetFragment(this, 120);
            newFragment.show(ft, "dialog");
            newFragment.setCancelable(false);

        } else {
            Intent intent = new Intent(getActivity(), EntryCustomerDataPhone.class);
            intent.putExtra("Calling Activity", 120);
            startActivityForResult(intent, 120);
        }
    }

    /**
     * Tablets open MaterialCalculatorFragment as a dialog tagged material_calculator_dialog, with
     * this fragment as exporter. Phones start MaterialCalculatorActivity, but only when the
     * project and its identifier exist.
     */
    private void goToMaterialCalculator() {

        if (DeviceUtils.isTablet(getActivity())) {
            final FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            Fragment previousFragment = getFragmentManager().findFragmentByTag("material_calculator_dialog");
            if (previousFragment != null) {
                fragTransaction.remove(previousFragment);
            }
            fragTransaction.addToBackStack(null);
            final MaterialCalculatorFragment materialCalculatorFragment = MaterialCalculatorFragment
                .newInstance(getActivity(), getResources().getString(R.string.material_calculator), currentProject.getIdentifier());
            materialCalculatorFragment.show(fragTransaction, "material_calculator_dialog");
            materialCalculatorFragment.setCancelable(false);
            materialCalculatorFragment.setPdfExporter(this);
            materialCalculatorFragment.setPdfListner((MaterialCalculatorFragment.onPDFDismissListner) this);
        } else {
            if (getCurrentProject() != null && getCurrentProject().getIdentifier() != null) {
                Intent materialCalulatorIntent = new Intent(getActivity(), MaterialCalculatorActivity.class);
                materialCalulatorIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", getCurrentProject().getIdentifier());
                startActivity(materialCalulatorIntent);
            }
        }
    }

    /**
     * Prepares the working file and its capture URI before opening the chooser, so a camera app
     * always has somewhere to write.
     */
    private void addProjectPicture() {

        File rootDir = FileUtils.getRootDataDir();
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        mImageFile = new File(rootDir, "project.jpeg");
        mOutputuri = FileUtils.getFileURI(mImageFile);
        try {
            // The existing picture is decoded only to pick the title and to decide whether a
            // remove option is offered. A null bitmap, meaning no picture or an unreadable one,
            // selects the add title.
            Bitmap bitmap = BitmapFactory.decodeFile(currentProject.getPathToPicture());
            if (bitmap == null) {
                openImportImageIntent(R.string.add_photo_alert_title, bitmap);
            } else {
                openImportImageIntent(R.string.change_photo_alert_title, bitmap);
            }
        } catch (OutOfMemoryError e) {
            Log.e("AddProjectPicture", " OutOfMemoryError ", e);
        }
    }

    /**
     * Both alert flags are written only while their dialog is visible, while PDF_ALERT_OPEN is
     * written on every save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (alertDialogGPS != null && alertDialogGPS.isShowing()) {
            outState.putBoolean("GPS_ALERT_OPEN", routeDialogOpen);
        }
        if (alertDialogCall != null && alertDialogCall.isShowing()) {
            outState.putBoolean("CALL_ALERT_OPEN", callDialogOpen);
        }
        System.out.println("On Saved Instance...." + isPDFDialogOpen);

        outState.putBoolean("PDF_ALERT_OPEN", isPDFDialogOpen);
		
        // Stores the tablet export dialog's settings when it is on screen, so the choices survive
        // recreation.
        if (exportPDFChooserDialog != null && exportPDFChooserDialog.isVisible())
            exportPDFChooserDialog.store();
        // A missing project chooser is created but not shown. An existing one is wired back to
        // this fragment as exporter and listener and made non-cancelable.
        if (projectExportPDFChooserDialog == null) {
            projectExportPDFChooserDialog = ProjectExportChooserDialogFragment.newInstance(getActivity(), getResources().getString(R.string.edit_project));
        } else {
            projectExportPDFChooserDialog.setPdfExporter(this);
            projectExportPDFChooserDialog.setPdfListner(this);
            projectExportPDFChooserDialog.setCancelable(false);
        }
    }

    /**
     * A working file on disk takes priority: its path becomes the project picture and it is handed
     * to the project manager with false. Without a file, a pending removal clears the path and
     * calls setProjectImage with true. The project is saved in every case.
     */
    private void saveProjectPicture(ProjectModel currentProject) {
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());

        if (mImageFile != null && mImageFile.exists()) {
            currentProject.setPathToPicture(mImageFile.getPath().trim());
            projectManager.setProjectImage(currentProject, mImageFile, false);
            BitmapUtils.deleteImageFiles(mImageFile);

        } else {
            if (isImageRemoved()) {
                setImageRemoved(false);
                currentProject.setPathToPicture(null);
                projectManager.setProjectImage(currentProject, mImageFile, true);
                BitmapUtils.deleteImageFiles(mImageFile);
            }
        }
        // Saves the field rather than the parameter. onPause passes getCurrentProject(), which
        // also assigns the field, so both refer to the same object there.
        projectManager.saveProject(this.currentProject);
    }

    /**
     * Hands the image path to ImportProjectImageService. mReceiver listens for the TEMPLATE_LOGO
     * actions and, on the OK action, loads project.jpeg into the card.
     */
    private void importProjectImage(String path) {
        Intent intent = new Intent(getActivity(), ImportProjectImageService.class);
        intent.putExtra("PICTURE_PATH", path);
        getActivity().startService(intent);
    }

    /**
     * Only marks the removal when a working file exists. saveProjectPicture and setProjectIcon
     * then act on the flag.
     */
    private void removeProjectPicture() {
        try {
            if (mImageFile != null) {
                BitmapUtils.deleteImageFiles(mImageFile);
                setImageRemoved(true);
            }
        } catch (NullPointerException e) {
            Log.e("RemoveProjectPicture", "NullPointerException ", e);
        }
    }

    private boolean isImageRemoved() {
        return mImageRemoved;
    }

    private void setImageRemoved(boolean mImageRemoved) {
        this.mImageRemoved = mImageRemoved;
    }

    /**
     * Looks the project up again on every call, using the app-wide selected id and the app's
     * current activity, and overwrites currentProject as a side effect. The result can be null.
     */
    private ProjectModel getCurrentProject() {
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity())
            .getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A pending removal deletes the file at the project's current picture path and clears that
     * path. The flag stays set until saveProjectPicture resets it.
     */
    private void setProjectIcon(ProjectModel project) {

        if (isImageRemoved()) {
            File fileToDelete = new File(project.getPathToPicture());
            BitmapUtils.deleteImageFiles(fileToDelete);
            project.setPathToPicture(null);
            textPicture.setVisibility(View.VISIBLE);
        }

        if (project != null) {
            if (project.getPathToPicture() != null) {

                // Decodes at the picture view's layout width and height, so the bitmap kept in
                // memory is sized to the view.
                Bitmap bitmap = BitmapUtils
                    .decodeFile(project.getPathToPicture(), imgProjectPicture.getLayoutParams().width,
                        imgProjectPicture.getLayoutParams().height);
                if (bitmap != null) {
                    imgProjectPicture.setImageBitmap(bitmap);
                    imgCamera.setVisibility(View.GONE);
                    textPicture.setVisibility(View.GONE);
                }
            } else {
                // With no picture, a plain background is shown (a different colour resource on
                // tablets) and the camera icon appears as the hint.
                if (DeviceUtils.isTablet(getActivity())) {
                    imgProjectPicture.setImageResource(R.color.custom_white_background);
                } else {
                    imgProjectPicture.setImageResource(R.color.white);
                }
                imgCamera.setVisibility(View.VISIBLE);
                imgCamera.setImageResource(R.drawable.ic_card_camera);
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The picture and the camera icon lead to the same chooser. The route and call buttons set
     * their open flags after showing the alert, so a rotation can restore them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_Material_Calculator:
            goToMaterialCalculator();
            break;
        case R.id.img_project_picture:
            addProjectPicture();
            break;
        case R.id.img_camera:
            addProjectPicture();
            break;
        case R.id.btn_edit_project:
            editCustomerData();
            break;
        case R.id.btn_get_route:
            openRouteNavigateDialog();
            routeDialogOpen = true;
            break;
        case R.id.btn_export_project:
            onExportPlan();
            break;
        case R.id.btn_export_procore_chooser:
            onExportPlanToProcore();
            break;
        case R.id.btn_export_chooser:
            // Clears the upload flag so the PDF from this export is opened or shared instead of
            // uploaded.
            uploadToProcore = false;
            onExportChooser(false);
            break;
        case R.id.text_customer_phone_number:
            openCallDialog();
            callDialogOpen = true;
            break;
        case R.id.text_customer_email_address:
            openEmailClient();
            break;
        }
    }

    /**
     * Both the login state and the refresh-token state start OAuth2ProcoreActivity with request
     * 300, and the authenticated state goes straight to folder selection with request 301. Any
     * other state string does nothing.
     */
    private void onExportPlanToProcore() {
        String authState = ProcoreOAuthUtil.getPrcoreAuthenticationState(getActivity());
        if (authState.equals("procore_auth_login")) {
            startOAuth2ProcoreActivity();
        }
        else if (authState.equals("procore_auth_refresh_token")) {
            startOAuth2ProcoreActivity();
        }
        else if (authState.equals("procore_auth_authenticated")) {
            selectProcoreTargetFolder();
        }
    }

    private void startOAuth2ProcoreActivity() {
        Intent i = new Intent(getActivity(), OAuth2ProcoreActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(i, 300);
    }

    private void selectProcoreTargetFolder() {
        Intent i = new Intent(getActivity(), ProcoreTargetFolderActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(i, 301);
    }

    /**
     * Renders on a background thread with renderPdf, then sends the file on the UI thread. The
     * orientation is held fixed meanwhile: SCREEN_ORIENTATION_LOCKED on API 18 and later, and
     * sensor landscape or sensor portrait matching the current orientation on older versions.
     */
    @Override
    public void exportPdf(final ExportSettings exportSettings) {
        final IPdfRenderer pdfRenderer = PdfRendererFactory.createPdfRenderer(getActivity());
        progress = ProgressDialog.show(getActivity(), "", getString(R.string.exporting_to_pdf), true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		    {
		    	getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		    }
		    else
		    {
		    	getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		    }
		}
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean noError = renderPdf(pdfRenderer, exportSettings);
                // When the fragment has left its activity by the time rendering ends, the result
                // is dropped without a message.
                if(getActivity() != null) {
	                getActivity().runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	                        if (noError) {
	                            // sendPdf dismisses the progress dialog on both of its paths, so
	                            // only the render-failure branch dismisses it here.
	                            if (!sendPdf(getActivity(), pdfRenderer)) {
	                                Toast.makeText(getActivity(), getString(R.string.failed_to_send_pdf), Toast.LENGTH_LONG).show();
	                            }
	                        } else {
	                            progress.dismiss();
	                            Toast.makeText(getActivity(), getString(R.string.failed_to_create_pdf), Toast.LENGTH_LONG).show();
	                        }
	                    }
	                });
                }
            }
        }).start();
    }

    @Override
    public void exportPdfMaterial(final ExportSettings exportSettings) {
        final IPdfRenderer pdfRenderer = PdfRendererFactory.createPdfRenderer(getActivity());
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.exporting_to_pdf), true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		    {
		    	getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		    }
		    else
		    {
		    	getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		    }
		}
       
        new Thread(new Runnable() {
            @Override
            public void run() {

                final boolean noError = renderPdfMaterial(pdfRenderer, exportSettings, null, null, null, false);

                if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        if (noError) {

                            if (!sendPdf(getActivity(), pdfRenderer)) {

                                Toast.makeText(getActivity(), getString(R.string.failed_to_send_pdf), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.failed_to_create_pdf), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Tablets get ExportDialogFragment, and isPDFDialogOpen is set. Phones hand this fragment to
     * ExportActivity through its static initialize and start the activity; the created
     * ExportActivity object only supplies its class.
     */
    private void onExportPlan() {
        if (currentProject == null) {
            return;
        }
        if (DeviceUtils.isTablet(getActivity())) {
            exportPDFChooserDialog = ExportDialogFragment.newInstance(getActivity(), getString(R.string.project_level_export));
            exportPDFChooserDialog.setPdfExporter(this);
            exportPDFChooserDialog.setPdfListner((ExportDialogFragment.onPDFDismissListner) this);
            String className = ExportDialogFragment.class.getName();
            exportPDFChooserDialog.show(getFragmentManager(), className);
            isPDFDialogOpen = true;

        } else {
            ExportActivity exportActivity = new ExportActivity();
            ExportActivity.initialize(this, getString(R.string.project_level_export));
            startNextActivity(exportActivity.getClass());
        }
    }

    /**
     * The uploadToProcore parameter shadows the field and is read only on the phone path, which
     * passes it and targetFolder to ProjectExportOptionsChooserActivity. On tablets the field set
     * by the caller decides the destination later.
     */
    private void onExportChooser(Boolean uploadToProcore) {
        if (currentProject == null) {
            return;
        }
        if (DeviceUtils.isTablet(getActivity())) {

            // Removes any earlier exportDialog fragment and adds the transaction to the back stack
            // before showing a fresh non-cancelable chooser.
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment prevFragment = getFragmentManager().findFragmentByTag("exportDialog");
            if (prevFragment != null) {
                fragmentTransaction.remove(prevFragment);
            }
            fragmentTransaction.addToBackStack(null);
            projectExportPDFChooserDialog = ProjectExportChooserDialogFragment.newInstance(getActivity(), getResources().getString(R.string.edit_project));
            projectExportPDFChooserDialog.setPdfExporter(this);
            projectExportPDFChooserDialog.setPdfListner(this);
            projectExportPDFChooserDialog.setCancelable(false);
            projectExportPDFChooserDialog.show(fragmentTransaction, "exportDialog");

        } else {

            ProjectExportOptionsChooserActivity exportOptionsActivity = new ProjectExportOptionsChooserActivity();
            ProjectExportOptionsChooserActivity.initialize(this, getString(R.string.project_level_export), uploadToProcore, targetFolder);
            startNextActivity(exportOptionsActivity.getClass());

        }
    }

    /**
     * CLEAR_TOP makes an existing instance of the activity come forward instead of a second copy
     * being stacked.
     */
    private void startNextActivity(Class<?> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Adds the project page, then plans that have walls, pictures, unattached walls and thermo
     * models from the field lists. After the first false result all remaining items are skipped.
     * Example: if the second picture fails, no walls or thermo pages are added, close still runs
     * and false is returned. Any exception skips close and returns the last noError.
     */
    @Override
    public boolean renderPdf(IPdfRenderer pdfRenderer, ExportSettings exportSettings) {
        boolean noError = false;
        try {
            noError = pdfRenderer.addProjectPage(currentProject);

            for (PlanModel plan : sortedPlans) {
                if (noError && plan != null && plan.hasWalls()) {

                    noError = pdfRenderer.addPlanPage(plan, exportSettings, 200.0F);
                }
            }
            for (PictureModel picture : picplans) {

                if (noError && picture != null) {
                    noError = pdfRenderer.addPictureplan(picture, exportSettings, 200.0F);
                }
            }
            for (WallModel unAttachedWall : unAttachedWalls) {
                if (noError && unAttachedWall != null) {
                    noError = pdfRenderer.addUnAttachedWall(unAttachedWall, exportSettings, 200.0F, true);
                }
            }
            for (ThermoModel thermoModel : thermoModels) {
                if (noError && thermoModel != null) {
                    noError = pdfRenderer.addThermoModel(thermoModel, exportSettings, 200.0F);
                }
            }
            pdfRenderer.close();
        } catch (OutOfMemoryError ex) {
            Log.e("ProjectDetailsFragment", "OutOfMemoryError ", ex);
            ex.printStackTrace();
        } catch (NullPointerException nex) {
            Log.e("ProjectDetailsFragment", " NullPointerException ");
            nex.printStackTrace();
        } catch (Exception ex) {
            Log.e("ProjectDetailsFragment", "Exception ", ex);
        }
        return noError;
    }

    /**
     * Shares the rendered PDF through an ACTION_SEND chooser with the project name as subject. The
     * progress dialog is dismissed on both the success and the no-app paths. The method returns
     * true only when some app resolves the intent.
     */
    @Override
    public boolean sendPdf(Activity activity, IPdfRenderer pdfRenderer) {
        try {
            Uri uri = null;
            uri = FileUtils.getFileURI(pdfRenderer.getPdfFile());
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentProject.getName());
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            emailIntent.setType("application/pdf");
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.email_header)));

                if (progress != null && progress.isShowing())
                    progress.dismiss();
                return true;
            } else {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                Toast
                    .makeText(activity.getApplicationContext(), getResources().getString(R.string.no_email_app), Toast.LENGTH_SHORT)
                    .show();
                return false;
            }
        } catch (ActivityNotFoundException e) {
            Log.e("ProjectDetailsFragment", "ActivityNotFoundException ", e);
            return false;
        }
    }

    /**
     * Binds the views, applies the asset font and sets this fragment as click listener. It then
     * creates new model lists, loads any project part that is not yet present and copies every
     * part into its list. The address lines, the contacts and the button states come last.
     */
    private void initializeTextView() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/boschsans_medium.ttf");
        imgProjectPicture = (ImageView) cutomer_data_view.findViewById(R.id.img_project_picture);
        imgCamera = (ImageView) cutomer_data_view.findViewById(R.id.img_camera);
        ImageView imgRoute = (ImageView) cutomer_data_view.findViewById(R.id.btn_get_route);
        imgProjectPicture.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgRoute.setOnClickListener(this);
        TextView textAddressUser1 = (TextView) cutomer_data_view.findViewById(R.id.text_customer_address_line1);
        textAddressUser1.setTypeface(tf);
        TextView textAddressUser2 = (TextView) cutomer_data_view.findViewById(R.id.text_customer_address_line2);
        textAddressUser2.setTypeface(tf);
        TextView textAddressUser3 = (TextView) cutomer_data_view.findViewById(R.id.text_customer_address_line3);
        textAddressUser3.setTypeface(tf);
        TextView textNameUser = (TextView) cutomer_data_view.findViewById(R.id.text_customer_name);
        textNameUser.setTypeface(tf);
        textPhoneNumber = (TextView) cutomer_data_view.findViewById(R.id.text_customer_phone_number);
        textPhoneNumber.setTypeface(tf);
        textPhoneNumber.setOnClickListener(this);
        textEmail = (TextView) cutomer_data_view.findViewById(R.id.text_customer_email_address);
        textEmail.setTypeface(tf);
        textEmail.setOnClickListener(this);
        textPicture = (TextView) cutomer_data_view.findViewById(R.id.textPicture);
        TextView textProjectName = (TextView) cutomer_data_view.findViewById(R.id.textProjectName);
        textProjectName.setTypeface(tf);

        ImageView btnEditProject = (ImageView) cutomer_data_view.findViewById(R.id.btn_edit_project);
        btnEditProject.setOnClickListener(this);
        exportChooserButton = (Button) cutomer_data_view.findViewById(R.id.btn_export_chooser);
        exportChooserButton.setOnClickListener(this);
        exportProcoreChooserButton = (Button) cutomer_data_view.findViewById(R.id.btn_export_procore_chooser);
        exportProcoreChooserButton.setOnClickListener(this);
        materialCalculatorBtn = (Button) cutomer_data_view.findViewById(R.id.btn_Material_Calculator);
        materialCalculatorBtn.setOnClickListener(this);

        sortedPlans = new ArrayList<>();
        picplans = new ArrayList<>();
        unAttachedWalls = new ArrayList<>();
        thermoModels = new ArrayList<>();
        calculatorModels = new ArrayList<>();
        noteModels = new ArrayList<>();
        todosModels = new ArrayList<>();
        if (currentProject != null) {

            // Each part is loaded through the project manager only when the project does not
            // already hold it, so repeated calls do not reload data already in memory.
            if (!currentProject.hasPlans())
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPlans(currentProject, 200.0F);

            if (!currentProject.hasWalls()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectWalls(currentProject, 200.0F);
            }
            if (!currentProject.hasPictureList()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPicture(currentProject, 200.0F);
            }
            if (!currentProject.hasThermoMeasuring()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectThermo(currentProject, 200.0F);
            }
            if (!currentProject.hasCalculators()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectCalculators(currentProject, 200.0F);
            }
            if (!currentProject.hasNote()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectNote(currentProject, 200.0F);
            }
            if (!currentProject.hasTodo()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectTodo(currentProject, 200.0F);
            }
            thermoModels.addAll(currentProject.getThermoList());
            sortedPlans.addAll(currentProject.getPlans());
            picplans.addAll(currentProject.getPictures());
            unAttachedWalls.addAll(currentProject.getWalls());
            calculatorModels.addAll(currentProject.getCalculator());
            noteModels.addAll(currentProject.getNote());
            todosModels.addAll(currentProject.getTodo());
            // Each list is put into the natural order of its model type before the exports iterate
            // it.
            Collections.sort(thermoModels);
            Collections.sort(sortedPlans);
            Collections.sort(picplans);
            Collections.sort(unAttachedWalls);
            Collections.sort(calculatorModels);
            Collections.sort(noteModels);
            Collections.sort(todosModels);
        }


        // Looks the project up again, so the texts below come from the object the manager returns
        // now, which may differ from the one the lists were copied from.
        if (getCurrentProject() != null) {

            textProjectName.setText(currentProject.getName());
            String itemText = "";
            // Street and number make line one; zip and city make line two. Example: street "Main
            // St" with no number gives "Main St "; an empty street with number "5" gives "5"; zip
            // "10115" with no city gives "10115 "; no zip with city "Paris" gives "Paris".
            if (!currentProject.getStreet().trim().isEmpty()) {

                itemText = currentProject.getStreet() + " ";
                if (!currentProject.getStreetNo().trim().isEmpty()) {
                    itemText = itemText.concat(currentProject.getStreetNo());
                }
            } else if (!currentProject.getStreetNo().trim().isEmpty()) {
                itemText = currentProject.getStreetNo();
            }
            textAddressUser1.setText(itemText);
            itemText = "";
            if (!currentProject.getZipCode().trim().isEmpty()) {
                itemText = currentProject.getZipCode() + " ";
                if (!currentProject.getCity().trim().isEmpty()) {
                    itemText = itemText.concat(currentProject.getCity());
                }
            } else if (!currentProject.getCity().trim().isEmpty()) {
                itemText = currentProject.getCity();
            }
            textAddressUser2.setText(itemText);
            textAddressUser3.setText(currentProject.getCountry());
            // Route navigation is disabled and dimmed to 40% opacity when all three address lines
            // are blank after trimming, since there would be nothing to navigate to.
            if (textAddressUser1.getText().toString().trim().isEmpty() && textAddressUser2.getText().toString().trim()
                .isEmpty() && textAddressUser3.getText().toString().trim().isEmpty()) {
                imgRoute.setEnabled(false);
                imgRoute.setAlpha(0.4f);
            } else {
                imgRoute.setEnabled(true);
                imgRoute.setAlpha(1.0f);
            }
            // Widens the name field to 17 ems only on tablets in landscape whose screen_size
            // integer resource is 7.
            if (DeviceUtils.isTablet(getActivity().getApplicationContext()) && DeviceUtils
                .isLandscape(getActivity().getApplicationContext()) && getActivity().getApplicationContext().getResources()
                .getInteger(R.integer.screen_size) == 7) {
                textNameUser.setEms(17);
            }
            textNameUser.setText(currentProject.getCustomerName());
            textPhoneNumber.setText(currentProject.getPhone());
            textEmail.setText(currentProject.getEmail());
            checkforExportButton();

        }
    }

    /**
     * The export buttons are enabled when any one of the seven project lists is non-empty. The
     * material calculator is enabled by unattached walls or by a plan that is not a quick sketch
     * and has at least one detected room.
     */
    private void checkforExportButton() {
        //Export Project button
        if (currentProject.getPlans().size() > 0 || currentProject.getPictures().size() > 0 ||
            currentProject.getThermoList().size() > 0 || currentProject.getWalls().size() > 0 || currentProject.getCalculator().size() > 0 || currentProject.getNote().size() > 0 || getCurrentProject().getTodo().size() > 0) {
            exportChooserButton.setEnabled(true);
            exportProcoreChooserButton.setEnabled(true);
        } else {
            exportChooserButton.setEnabled(false);
            exportProcoreChooserButton.setEnabled(false);
        }

        //Material Calculator button
        boolean materialCalculatorFlag = false;
        for (PlanModel planModel : sortedPlans) {
            if (planModel != null && !planModel.isQuickSketch()) {
                if (planModel.getAllDetectedRooms().size() > 0) {
                    materialCalculatorFlag = true;
                    break;
                }
            }
        }
        if (currentProject.getWalls().size() > 0 || materialCalculatorFlag == true) {
            materialCalculatorBtn.setEnabled(true);
        } else {
            materialCalculatorBtn.setEnabled(false);
        }
    }

    /**
     * Builds a JPEG picker (ACTION_PICK on KitKat and later, ACTION_GET_CONTENT before) and puts
     * extra choices in front of it. When a picture exists, the remove-photo activity comes first,
     * followed by one explicit capture intent per camera app, each writing to mOutputuri. The
     * result arrives with request code 100.
     */
    private void openImportImageIntent(int titleResource, Bitmap bitmap) {
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> appInfos = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);
        if (bitmap != null) {
            Intent galleryIntent = new Intent(getActivity(), RemoveProjectPhotoActivity.class);
            cameraIntents.add(galleryIntent);
        }
        for (ResolveInfo app : appInfos) {
            final String packageName = app.activityInfo.packageName;
            // Each copy is pinned to one camera app's component so that app receives EXTRA_OUTPUT
            // and writes straight to the working file.
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
            intent.setPackage(packageName);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputuri);
            cameraIntents.add(intent);
        }
        Intent chooserIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.setType("image/jpeg");
        } else {
            chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            chooserIntent.setType("image/jpeg");
        }
        Intent chooser = Intent.createChooser(chooserIntent, getString(titleResource));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooser, 100);
    }

    /**
     * The request and result checks below are independent: the picture, PDF-viewer and
     * remove-photo branches are mutually exclusive, while the 120, 130, 300 and 301 checks run
     * after them for any result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isCamera;
        // A picker result is treated as camera output when data is null, when its action is
        // IMAGE_CAPTURE or inline-data, or when it has no action and no data URI. A data URI with
        // no action means a gallery pick.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && getCurrentProject() != null) {
            if (data != null) {
                final String action = data.getAction();
                if (action != null) {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (!isCamera) {
                        isCamera = action.equals("inline-data");
                    }
                } else {
                    if (data.getData() != null) {
                        isCamera = false;
                    } else {
                        isCamera = true;
                    }
                }
            } else {
                isCamera = true;
            }

            // A camera writes to the EXTRA_OUTPUT file, so only mImageFile needs rebuilding when
            // it was lost. That file is then passed to the import service.
            if (isCamera) {
                if (mImageFile == null) {
                    File rootDir = new File(FileUtils.getRootDataDir().toString());
                    if (!rootDir.exists()) {
                        rootDir.mkdir();
                    }
                    mImageFile = new File(rootDir, "project.jpeg");
                }
                if (mImageFile != null) {
                    importProjectImage(mImageFile.toString());
                }
            } else {
                // For a gallery pick, FileUtils.chooseImageFromGallery supplies the file, named
                // project.jpeg, that is imported. A null result leads to the problem toast below.
                mImageFile = FileUtils.chooseImageFromGallery(getActivity(), data, "project.jpeg");
                if (mImageFile != null) {
                    importProjectImage(mImageFile.toString());
                }
            }
            if (mImageFile == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.import_picture_problem), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_CANCELED) {
            if (filePath != null) {
                exportPdfViaMail(filePath, currentProject.getName());
            } else {

                Toast.makeText(getActivity(), getActivity().getString(R.string.pdf_create_error), Toast.LENGTH_SHORT).show();
            }
        } else if (RemoveProjectPhotoActivity.sRemoveImage) {
            RemoveProjectPhotoActivity.sRemoveImage = false;
            removeProjectPicture();
            currentProject.setModified(true);
        }
        // Result code 120 comes from the customer-data editors. The card is rebuilt and the
        // navigation drawer list is refreshed; on tablets, the host activity's action bar and the
        // customer selection list are refreshed too.
        if (resultCode == 120) {
            currentProject = getCurrentProject();
            initializeTextView();
            NavigationDrawerFragment left_drawer = ((NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer));
            if (left_drawer != null) {
                left_drawer.refreshDrawerList();
            }
            if (DeviceUtils.isTablet(getActivity())) {
                ((RetrieveCustomerData) getActivity()).setUpActionBar();
                CustomerSelection selection = (CustomerSelection) getFragmentManager()
                    .findFragmentById(R.id.fragment_customer_selection);
                if (selection != null) {
                    selection.refreshDrawerList();
                }
            }
        }
        // Result code 130 finishes the host activity; on tablets onBackPressed is also called.
        if (resultCode == 130) {
            getActivity().finish();
            if (DeviceUtils.isTablet(getActivity())) {
                getActivity().onBackPressed();
            }
        }
        // A successful sign-in leads straight to target-folder selection; a cancelled one is only
        // logged.
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ProjectExportOptionsChooserActivity", "Returned from OAuth2ProcoreActivity - Activity.RESULT_OK");
                // Start company, project and folder selection
                selectProcoreTargetFolder();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("ProjectExportOptionsChooserActivity", "Returned from OAuth2ProcoreActivity - Activity.RESULT_CANCELED");
            }
        }

        // A chosen folder fills the six targetFolder fields, sets the upload flag and opens the
        // export chooser in upload mode. A JSONException is logged and nothing opens.
        if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ProjectExportOptionsChooserActivity", "Returned from ProcoreTargetFolderActivity - Activity.RESULT_OK");
                try {
                    targetFolder.put("companyId", data.getStringExtra("companyId"));
                    targetFolder.put("companyName", data.getStringExtra("companyName"));
                    targetFolder.put("projectId", data.getStringExtra("projectId"));
                    targetFolder.put("projectName", data.getStringExtra("projectName"));
                    targetFolder.put("folderId", data.getStringExtra("folderId"));
                    targetFolder.put("folderName", data.getStringExtra("folderName"));
                    uploadToProcore = true;
                    onExportChooser(true);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("ProjectExportOptionsChooserActivity", "Returned from ProcoreTargetFolderActivity - Activity.RESULT_CANCELED");
            }
        }

    }

    /**
     * The export dialogs report whether the PDF chooser is open, so the next state save records
     * the current value.
     */
    @Override
    public void onDialogDismiss(boolean isDialogOpen) {
        this.isPDFDialogOpen = isDialogOpen;
    }

    /**
     * The result is true whenever close completes without an OutOfMemoryError or
     * NullPointerException; other exception types are not caught here and reach the caller.
     */
    @Override
    public boolean renderPdfMaterial(IPdfRenderer pdfRenderer, ExportSettings exportSettings, ArrayList<String> area, ArrayList<String> names, ArrayList<String> headers, boolean materialCheck) {
        boolean noError = false;
        try {

            noError = pdfRenderer.addMaterialcalculator(exportSettings, 200.0F, null, null, null, false);
            pdfRenderer.close();
            noError = true;
        } catch (OutOfMemoryError ex) {
            Log.e("ProjectDetailsFragment", "OutOfMemoryError ", ex);
        } catch (NullPointerException nex) {
            Log.e("ProjectDetailsFragment", " NullPointerException ");
            nex.printStackTrace();
        }
        return noError;
    }

    /**
     * Callback from the export choosers. It shows progress, switches the Thai, Arabic, Farsi and
     * Korean export locales to English, locks the orientation and calls renderPdfNewChooser. The
     * PDF itself arrives later as the PROJECT_PDF_CREATED broadcast.
     */
    @Override
    public void exportPdf(final Activity activity, final ExportSettings exportSettings, final ArrayList<String> sortedPlans, final ArrayList<String> sortedQuickSketch,
        final ArrayList<String> sortedWalls, final ArrayList<String> sortedThermos, final ArrayList<String> sortedPictures, final ArrayList<String> sortedAreaCalculators,
        final ArrayList<String> sortedThermalImages, final Boolean materialCalculator, Boolean notesCheck, Boolean todoCheck, ArrayList<String> sortedNotes, ArrayList<String> sortedTodo, ArrayList<String> sortedMeasurements) {

        DeviceUtils.isTablet(activity);
        if (activity != null) {
            progress = ProgressDialog.show(activity, "", activity.getResources()
                .getString(R.string.exporting_to_pdf), true);
            Configuration config = new Configuration();
            // Example: when the app locale equals the lang_arabic_export string, that string goes
            // to savedLocale, the current language key goes to savedLanguageKey, and the default
            // Locale, the appSettings key and the resources all switch to English until
            // restoreSavedLanguage runs.
            if (appSettings.getLocale().toString().equals(activity.getResources().getString(R.string.lang_thai_export))) {
                savedLocale = getResources().getString(R.string.lang_thai_export);

                savedLanguageKey = appSettings.getLanguageKey();
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                config.locale = locale;
                appSettings.setLanguageKey(getResources().getString(R.string.default_language));
                activity.getResources().updateConfiguration(config, null);
            } else if (appSettings.getLocale().toString().equals(activity.getResources().getString(R.string.lang_arabic_export))) {
                savedLocale = getResources().getString(R.string.lang_arabic_export);

                savedLanguageKey = appSettings.getLanguageKey();
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                config.locale = locale;
                appSettings.setLanguageKey(getResources().getString(R.string.default_language));
                activity.getResources().updateConfiguration(config, null);
            } else if (appSettings.getLocale().toString().equals(activity.getResources().getString(R.string.lang_farsi_export))) {
                savedLocale = getResources().getString(R.string.lang_farsi_export);

                savedLanguageKey = appSettings.getLanguageKey();
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                config.locale = locale;
                appSettings.setLanguageKey(getResources().getString(R.string.default_language));
                activity.getResources().updateConfiguration(config, null);
            } else if (appSettings.getLocale().toString().equals(activity.getResources().getString(R.string.lang_ko))) {
                savedLocale = getResources().getString(R.string.lang_ko);

                savedLanguageKey = appSettings.getLanguageKey();
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                config.locale = locale;
                appSettings.setLanguageKey(getResources().getString(R.string.default_language));
                activity.getResources().updateConfiguration(config, null);
            }

            final IPdfRenderer pdfRenderer = PdfRendererFactory.createPdfRenderer(activity);
            // Shows the progress dialog again if it is no longer on screen after the configuration
            // update.
            if (progress != null && !progress.isShowing()) {
                progress = ProgressDialog.show(activity, "", activity.getResources()
                    .getString(R.string.exporting_to_pdf), true);
            }
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			} else {
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    }
			    else
			    {
			    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			    }
			}
            
            renderPdfNewChooser(activity, pdfRenderer, exportSettings, sortedPlans, sortedQuickSketch, sortedWalls, sortedThermos, sortedPictures,
                sortedAreaCalculators, sortedThermalImages, materialCalculator, notesCheck, todoCheck, sortedNotes, sortedTodo, sortedMeasurements);
        }

    }

    /**
     * Adds the project page to a local renderer and records the chosen plan and wall ids. It
     * rebuilds the field lists from the id lists through the project's lookups, keeping null for
     * ids that do not resolve, and runs the material calculation when asked. Then it starts
     * PDFExportService with every id list and closes the local renderer. It returns false only
     * when an exception is caught.
     */
    private boolean renderPdfNewChooser(final Activity activity, IPdfRenderer pdfRenderer, ExportSettings exportSettings, ArrayList<String> sortedPlans, ArrayList<String> sortedQuickSketch, ArrayList<String> sortedWalls, ArrayList<String> sortedThermos,
        ArrayList<String> sortedPictures, ArrayList<String> sortedAreaCalculators, ArrayList<String> sortedThermalImages, Boolean materialCalculator, Boolean notesCheck, Boolean todoCheck, ArrayList<String> sortedNotes, ArrayList<String> sortedTodo,
        ArrayList<String> sortedMeasurements) {
        boolean noError = false;
        try {

            noError = pdfRenderer.addProjectPage(currentProject);
            // An empty selection keeps the previous selectedPlanIds and selectedWallIds;
            // calculateMeasurements counts objects from these fields.
            if (sortedPlans.size() > 0) {
                selectedPlanIds = sortedPlans;
            }
            if (sortedWalls.size() > 0) {
                selectedWallIds = sortedWalls;
            }
            // this.sortedPlans is the PlanModel field and sortedPlans is the id-list parameter;
            // both names appear in this method.
            this.sortedPlans.clear();
            picplans.clear();
            unAttachedWalls.clear();
            thermoModels.clear();
            calculatorModels.clear();
            noteModels.clear();
            todosModels.clear();
            for (String plan_id : sortedPlans) {
                PlanModel model = currentProject.getPlanById(plan_id);
                this.sortedPlans.add(model);
            }
            // Quick sketches are appended to the same plan list after the regular plans, and
            // calculateMeasurements skips them when it sums areas.
            for (String plan_id : sortedQuickSketch) {
                PlanModel model = currentProject.getPlanById(plan_id);
                this.sortedPlans.add(model);
            }
            for (String picture_id : sortedPictures) {
                PictureModel model = currentProject.getPictureModelById(picture_id);
                picplans.add(model);
            }
            for (String wall_id : sortedWalls) {
                WallModel model = currentProject.getWallById(wall_id);
                unAttachedWalls.add(model);
            }
            for (String calculator_id : sortedAreaCalculators) {
                CalculatorModel model = currentProject.getCalculatorById(calculator_id);
                calculatorModels.add(model);
            }

            for (String thermo : sortedThermos) {
                ThermoModel model = currentProject.getThermoById(thermo);
                thermoModels.add(model);
            }
            for (String note : sortedNotes) {
                NoteModel model = currentProject.getNoteById(note);
                noteModels.add(model);
            }
            for (String todo : sortedTodo) {
                NoteModel model = currentProject.getTodoById(todo);
                noteModels.add(model);
            }

            // A null materialCalculator would throw NullPointerException on unboxing; the catch
            // below turns that into a false result before the service starts.
            if (materialCalculator) {
                calculateMeasurements(this.sortedPlans, unAttachedWalls, exportSettings);
            }

            Intent intent = new Intent(activity, PDFExportService.class);
            intent.putExtra("ProjectID", currentProject.getIdentifier());
            intent.putExtra("SortedPlans", sortedPlans);
            intent.putExtra("SortedQuickSketch", sortedQuickSketch);
            intent.putExtra("SORTED_WALLS", sortedWalls);
            intent.putExtra("SortedPictures", sortedPictures);
            intent.putExtra("SortedThermos", sortedThermos);
            intent.putExtra("SortedThermalImages", sortedThermalImages);
            intent.putExtra("MaterialCalculator", materialCalculator);
            intent.putExtra("AreaCalculator", sortedAreaCalculators);
            // SELECTED_AREAS and SELECTED_NAMES carry the plan and wall id lists, the same lists
            // sent as SortedPlans and SORTED_WALLS.
            intent.putExtra("SELECTED_AREAS", sortedPlans);
            intent.putExtra("SELECTED_NAMES", sortedWalls);
            intent.putExtra("notescheck", notesCheck);
            intent.putExtra("todocheck", todoCheck);
            intent.putExtra("sortedNotes", sortedNotes);
            intent.putExtra("sortedTodos", sortedTodo);
            intent.putExtra("sortedMeasurements", sortedMeasurements);
            intent.putExtra("isProjectLevelExport", true);
            intent.putExtra("language", appSettings.getLocale().getLanguage());
            activity.startService(intent);

            // Resetting after the service has started means the next export counts doors, windows
            // and sockets from zero again.
            if (materialCalculator) {
                resetMaterialCalculation();
            }
            pdfRenderer.close();
            noError = true;
        } catch (OutOfMemoryError ex) {
            Log.e("ProjectDetailsFragment", "OutOfMemoryError ", ex);
        } catch (NullPointerException nex) {
            Log.e("ProjectDetailsFragment", " NullPointerException ");
            nex.printStackTrace();
        } catch (Exception ex) {
            Log.e("ProjectDetailsFragment", "Exception ", ex);
        }
        return noError;
    }

    /**
     * selectedAreas, selectedName and selectedHeaders must already exist. calculateMeasurements
     * creates them and runs before this method under the same flag.
     */
    private void resetMaterialCalculation() {
        if (selectedPlanIds != null) selectedPlanIds.clear();
        if (selectedWallIds != null) selectedWallIds.clear();
        selectedAreas.clear();
        selectedName.clear();
        selectedHeaders.clear();
        totalPlanArea = 0D;
        totalWallArea = 0D;
        unattachedWallDoorCount = 0;
        unattachedWallEnergyCount = 0;
        unattachedWallWindowCount = 0;
    }

    /**
     * Builds a list of material rows: total floor area, total unattached-wall area, one row per
     * regular plan, one row per wall (or a single blank row when nothing is selected), then
     * socket, window, door and stairs counts. It flattens that list into selectedAreas,
     * selectedName and selectedHeaders. Resources come from MeasuringMasterApp's current activity.
     */
    private void calculateMeasurements(ArrayList<PlanModel> selectedPlans, ArrayList<WallModel> selectedWalls,
        ExportSettings settings) {
        Activity activity = MeasuringMasterApp.getActivity();

        ArrayList<MaterialCalculatorAdapterItem> materialList = new ArrayList<>();
        Double defaultValue = 0.0D;
        Double sumArea = 0.0D;
        Double roomSurface = 0.0D;
        if (selectedPlans != null && selectedPlans.size() > 0) {
            totalPlanArea = 0.0D;
            sumArea = 0D;
            for (PlanModel planModel : selectedPlans) {
                if (planModel != null && !planModel.isQuickSketch()) {
                    roomSurface = 0D;
                    boolean doorsAdded = false;
                    // Each room adds its surface. Door width times wall thickness, for every door
                    // on every wall of the plan, is added only while handling the first room.
                    // Example: rooms of 10 and 5 and one door 0.8 wide in a wall 0.2 thick give
                    // 10.16 + 5 = 15.16 for the plan.
                    for (RoomModel room : planModel.getAllDetectedRooms()) {
                        sumArea = room.getSurface();
                        for (WallModel wm : planModel.getAllWalls()) {
                            for (ObjectModel objectModel : wm.getAllObjects()) {
                                if (!doorsAdded && objectModel.getObjectType().equals(ObjectType.Door)) {
                                    sumArea += objectModel.getSize().getWidth() * wm.getWallThickness();
                                }
                            }
                        }
                        doorsAdded = true;
                        roomSurface += sumArea;

                        // Units other than ft and in format with the third flag true, and ft or in
                        // with it false. Afterwards, the Taiwanese-foot unit name is replaced by
                        // the 坪 label; for other units a ² suffix is appended unless the app unit
                        // is Unit.坪.
                        if (!settings.getUnit().getShortName(null).equals(getResources()
                            .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
                            .equals(getResources().getString(R.string.unit_in))) {
                            planAreaLabel = appSettings.getFormattedUnitValue(roomSurface * settings.getUnit()
                                .getFactor(), true, true, settings);

                            if (settings.getUnit().getShortName(null).equals(getResources()
                                .getString(R.string.unit_taiwanese_foot)))
                                planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
                            else if (appSettings.getUnit() != Unit.坪)
                                planAreaLabel += "²";
                        } else {
                            planAreaLabel = appSettings.getFormattedUnitValue(roomSurface * settings.getUnit()
                                .getFactor(), true, false, settings);

                            if (settings.getUnit().getShortName(null).equals(getResources()
                                .getString(R.string.unit_taiwanese_foot)))
                                planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
                            else if (appSettings.getUnit() != Unit.坪)
                                planAreaLabel += "²";
                        }
                    }

                    // totalPlanArea is reset only when plans are selected, so with no plans it
                    // keeps its previous value.
                    totalPlanArea += roomSurface;
                }
            }
        }
        String text_floor_space = null;
        String text_floor_space_normal = null;

        // The total floor row is the summed plan area times the unit factor, labelled by the same
        // unit rules as each room.
        if (!settings.getUnit().getShortName(null).equals(getResources()
            .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
            .equals(getResources().getString(R.string.unit_in))) {
            text_floor_space_normal = appSettings.getFormattedUnitValue(((totalPlanArea * settings.getUnit()
                .getFactor())), true, true, settings);

            text_floor_space = text_floor_space_normal;
        } else {
            text_floor_space_normal = appSettings.getFormattedUnitValue((totalPlanArea * settings.getUnit()
                .getFactor()), true, false, settings);

            text_floor_space = text_floor_space_normal;
        }

        if (settings.getUnit().getShortName(null).equals(activity.getResources().getString(R.string.unit_taiwanese_foot)))
            text_floor_space = text_floor_space.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        else if (appSettings.getUnit() != Unit.坪)
            text_floor_space += "²";

        // First row: the total floor area, flagged as a plan row.
        MaterialCalculatorAdapterItem itemPlan = new MaterialCalculatorAdapterItem();
        itemPlan.setName(activity.getResources().getString(R.string.floor));
        itemPlan.setIdentifier("");
        itemPlan.setMaterialArea(text_floor_space);
        itemPlan.setPreviewImage(null);
        itemPlan.setSectionSeperator(false);
        itemPlan.setIsPlan(true);
        itemPlan.setSelected(false);

        materialList.add(itemPlan);
        roomSurface = 0.0D;
        if (selectedWalls != null && selectedWalls.size() > 0) {
            totalWallArea = 0.0D;
            roomSurface = 0.0D;
            for (WallModel wall : selectedWalls) {
                if (wall != null) {
                    // computeWallArea also overwrites the doorArea and windowArea fields with the
                    // last door and window found on that wall; the header flattening below reads
                    // those fields.
                    roomSurface = computeWallArea(wall);
                    if (!settings.getUnit().getShortName(null).equals(getResources()
                        .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
                        .equals(getResources().getString(R.string.unit_in))) {
                        String textSocket = appSettings.getFormattedUnitValue((roomSurface * settings.getUnit()
                            .getFactor()), true, true, settings);

                        if (settings.getUnit().getShortName(null).equals(activity.getResources()
                            .getString(R.string.unit_taiwanese_foot)))
                            textSocket.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                        else if (appSettings.getUnit() != Unit.坪)
                            textSocket += "²";
                    } else {
                        String textSocket = appSettings.getFormattedUnitValue((roomSurface * settings.getUnit()
                            .getFactor()), true, false, settings);

                        if (settings.getUnit().getShortName(null).equals(activity.getResources()
                            .getString(R.string.unit_taiwanese_foot)))
                            textSocket.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                        else if (appSettings.getUnit() != Unit.坪)
                            textSocket += "²";
                    }

                    // Only totalWallArea carries the wall results out of this loop.
                    totalWallArea += roomSurface;
                }
            }
        }
        String text_wall_space_normal;
        if (!settings.getUnit().getShortName(null).equals(getResources()
            .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
            .equals(getResources().getString(R.string.unit_in))) {

            text_wall_space_normal = appSettings.getFormattedUnitValue((totalWallArea * settings.getUnit()
                .getFactor()), true, true, settings);
            if (settings.getUnit().getShortName(null).equals(activity.getResources().getString(R.string.unit_taiwanese_foot))) {
                text_wall_space_normal = text_wall_space_normal.replace(activity.getResources()
                    .getString(R.string.unit_taiwanese_foot), "坪");
            } else if (appSettings.getUnit() != Unit.坪) {
                text_wall_space_normal += "²";
            }
        } else {

            text_wall_space_normal = appSettings.getFormattedUnitValue((totalWallArea * settings.getUnit()
                .getFactor()), true, false, settings);

            if (settings.getUnit().getShortName(null).equals(activity.getResources().getString(R.string.unit_taiwanese_foot))) {
                text_wall_space_normal = text_wall_space_normal.replace(activity.getResources()
                    .getString(R.string.unit_taiwanese_foot), "坪");
            } else if (appSettings.getUnit() != Unit.坪) {
                text_wall_space_normal += "²";
            }
        }

        // Second row: the total area of the selected unattached walls.
        MaterialCalculatorAdapterItem itemWalls = new MaterialCalculatorAdapterItem();
        itemWalls.setName(activity.getResources().getString(R.string.unattached_walls));
        itemWalls.setIdentifier("");
        itemWalls.setMaterialArea(text_wall_space_normal);
        itemWalls.setPreviewImage(null);
        itemWalls.setSectionSeperator(false);
        itemWalls.setIsPlan(true);
        itemWalls.setSelected(false);

        materialList.add(itemWalls);

        // Per-plan rows add up all rooms, with the same first-room door adjustment. Example: rooms
        // of 10 and 5 with one 0.8 by 0.2 door give a label for 15.16. A plan without detected
        // rooms is labelled with zero.
        if (selectedPlans.size() > 0 || selectedWalls.size() > 0) {
            if (selectedPlans.size() > 0) {
                for (int i = 0; i < selectedPlans.size(); i++) {
                    if (selectedPlans.get(i) != null && !selectedPlans.get(i).isQuickSketch()) {
                        MaterialCalculatorAdapterItem item = new MaterialCalculatorAdapterItem();
                        defaultValue = 0.0D;
                        sumArea = 0.0D;
                        item.setName(selectedPlans.get(i).getName());
                        if (selectedPlans.get(i).getAllDetectedRooms().size() > 0) {
                            boolean doorsAdded = false;
                            for (RoomModel room : selectedPlans.get(i).getAllDetectedRooms()) {
                                sumArea += room.getSurface();
                                for (WallModel wm : selectedPlans.get(i).getAllWalls()) {
                                    for (ObjectModel objectModel : wm.getAllObjects()) {
                                        if (!doorsAdded && objectModel.getObjectType().equals(ObjectType.Door)) {
                                            sumArea += objectModel.getSize().getWidth() * wm.getWallThickness();
                                        }
                                    }
                                }
                                doorsAdded = true;

                                if (!settings.getUnit().getShortName(null).equals(getResources()
                                    .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
                                    .equals(getResources().getString(R.string.unit_in))) {
                                    planAreaLabel = appSettings.getFormattedUnitValue(sumArea * settings.getUnit()
                                        .getFactor(), true, true, settings);

                                    if (settings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
                                        planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
                                    else if (appSettings.getUnit() != Unit.坪)
                                        planAreaLabel += "²";
                                } else {
                                    planAreaLabel = appSettings.getFormattedUnitValue(sumArea * settings.getUnit()
                                        .getFactor(), true, false, settings);

                                    if (settings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
                                        planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
                                    else if (appSettings.getUnit() != Unit.坪)
                                        planAreaLabel += "²";
                                }
                            }
                            item.setMaterialArea(planAreaLabel);
                        } else {
                            if (!settings.getUnit().getShortName(null).equals(getResources()
                                .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
                                .equals(getResources().getString(R.string.unit_in))) {
                                planAreaLabel = appSettings.getFormattedUnitValue(defaultValue * settings.getUnit()
                                    .getFactor(), true, true, settings);

                                if (settings.getUnit().getShortName(null).equals(activity.getResources()
                                    .getString(R.string.unit_taiwanese_foot)))
                                    planAreaLabel = planAreaLabel.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                                else if (appSettings.getUnit() != Unit.坪)
                                    planAreaLabel = planAreaLabel + "²";
                            } else {
                                planAreaLabel = appSettings.getFormattedUnitValue(defaultValue * settings.getUnit()
                                    .getFactor(), true, false, settings);

                                if (settings.getUnit().getShortName(null).equals(activity.getResources()
                                    .getString(R.string.unit_taiwanese_foot)))
                                    planAreaLabel = planAreaLabel.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                                else if (appSettings.getUnit() != Unit.坪)
                                    planAreaLabel = planAreaLabel + "²";
                            }
                            item.setMaterialArea(planAreaLabel);
                        }
                        item.setIdentifier(selectedPlans.get(i).getIdentifier());
                        item.setPreviewImage(selectedPlans.get(i).getThumbImage());
                        item.setSectionSeperator(false);
                        item.setIsPlan(true);
                        item.setSelected(false);
                        materialList.add(item);
                    }
                }
            }
            // Each selected wall gets its own row, with its computed area, identifier and
            // thumbnail, flagged as not a plan.
            if (selectedWalls.size() > 0) {
                defaultValue = 0.0D;
                for (int i = 0; i < selectedWalls.size(); i++) {
                    if (selectedWalls.get(i) != null) {
                        MaterialCalculatorAdapterItem item = new MaterialCalculatorAdapterItem();
                        item.setName(selectedWalls.get(i).getName());
                        item.setIdentifier(selectedWalls.get(i).getIdentifier());
                        item.setPreviewImage(selectedWalls.get(i).getThumbImage());
                        defaultValue = computeWallArea(selectedWalls.get(i));
                        String wallAreaLabel;
                        if (!settings.getUnit().getShortName(null).equals(getResources()
                            .getString(R.string.unit_ft)) && !settings.getUnit().getShortName(null)
                            .equals(getResources().getString(R.string.unit_in))) {
                            wallAreaLabel = appSettings.getFormattedUnitValue(defaultValue * settings.getUnit()
                                .getFactor(), true, true, settings);

                            if (settings.getUnit().getShortName(null).equals(activity.getResources()
                                .getString(R.string.unit_taiwanese_foot)))
                                wallAreaLabel = wallAreaLabel.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                            else if (appSettings.getUnit() != Unit.坪)
                                wallAreaLabel = wallAreaLabel + "²";
                        } else {
                            wallAreaLabel = appSettings.getFormattedUnitValue(defaultValue * settings.getUnit()
                                .getFactor(), true, false, settings);

                            if (settings.getUnit().getShortName(null).equals(activity.getResources()
                                .getString(R.string.unit_taiwanese_foot)))
                                wallAreaLabel = wallAreaLabel.replace(activity.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                            else if (appSettings.getUnit() != Unit.坪)
                                wallAreaLabel = wallAreaLabel + "²";
                        }
                        item.setMaterialArea(wallAreaLabel);
                        item.setSectionSeperator(false);
                        item.setIsPlan(false);
                        item.setSelected(false);
                        materialList.add(item);

                    }
                }
            }
        } else if (selectedPlans.size() == 0 && selectedWalls.size() == 0) {
            MaterialCalculatorAdapterItem noplanitem;
            noplanitem = new MaterialCalculatorAdapterItem();
            noplanitem.setName("");
            noplanitem.setIdentifier("");
            noplanitem.setMaterialArea("");
            noplanitem.setPreviewImage(null);
            noplanitem.setIsPlan(false);
            noplanitem.setSectionSeperator(false);
            noplanitem.setSelected(false);

            materialList.add(noplanitem);
        }
        // planObjectsCount is overwritten for each plan, so it ends as the plan-object count of
        // the last chosen id that still resolves to a plan; that value becomes the stairs row.
        if (selectedPlanIds != null) {
            for (String planId : selectedPlanIds) {
                PlanModel plan = currentProject.getPlanById(planId);
                if (plan != null) {
                    planObjectsCount = plan.getAllPlanObjects().size();
                    for (WallModel wall : plan.getAllWalls()) {
                        if (wall != null) {
                            for (ObjectModel object : wall.getAllObjects()) {
                                if (object.getObjectType().equals(ObjectType.Door)) {
                                }
                                if (object.getObjectType().equals(ObjectType.Window)) {
                                }
                                if (object.getObjectType().equals(ObjectType.Energy)) {
                                }
                            }
                        }
                    }
                }
            }
        }
        // Counts door, window and energy objects on the chosen unattached walls. These counters
        // keep adding up across calls until resetMaterialCalculation zeroes them.
        if (selectedWallIds != null) {
            for (String wallId : selectedWallIds) {
                WallModel objectWall = currentProject.getWallById(wallId);
                if (objectWall != null) {
                    for (ObjectModel object : objectWall.getAllObjects()) {
                        if (object.getObjectType().equals(ObjectType.Door)) {
                            unattachedWallDoorCount++;
                        }
                        if (object.getObjectType().equals(ObjectType.Window)) {
                            unattachedWallWindowCount++;
                        }
                        if (object.getObjectType().equals(ObjectType.Energy)) {
                            unattachedWallEnergyCount++;
                        }
                    }
                }
            }
        }
        // The four count rows put the number before the x_postfix string. For example, 3 energy
        // objects give "3" followed by that postfix in the sockets row.
        MaterialCalculatorAdapterItem objectwallsocket = new MaterialCalculatorAdapterItem();
        objectwallsocket.setName(activity.getResources().getString(R.string.sockets));
        objectwallsocket.setIdentifier("");
        objectwallsocket.setMaterialArea(String.valueOf(unattachedWallEnergyCount) + activity.getResources()
            .getString(R.string.x_postfix));
        objectwallsocket.setPreviewImage(null);
        objectwallsocket.setSectionSeperator(false);
        objectwallsocket.setIsPlan(false);
        objectwallsocket.setSelected(false);

        materialList.add(objectwallsocket);
        MaterialCalculatorAdapterItem objectwallwindow = new MaterialCalculatorAdapterItem();
        objectwallwindow.setName(activity.getResources().getString(R.string.window));
        objectwallwindow.setIdentifier("");
        objectwallwindow.setMaterialArea(String.valueOf(unattachedWallWindowCount) + activity.getResources()
            .getString(R.string.x_postfix));
        objectwallwindow.setPreviewImage(null);
        objectwallwindow.setSectionSeperator(false);
        objectwallwindow.setIsPlan(false);
        objectwallwindow.setSelected(false);

        materialList.add(objectwallwindow);
        MaterialCalculatorAdapterItem objectwalldoor = new MaterialCalculatorAdapterItem();
        objectwalldoor.setName(activity.getResources().getString(R.string.door));
        objectwalldoor.setIdentifier("");
        objectwalldoor.setMaterialArea(String.valueOf(unattachedWallDoorCount) + activity.getResources()
            .getString(R.string.x_postfix));
        objectwalldoor.setPreviewImage(null);
        objectwalldoor.setSectionSeperator(false);
        objectwalldoor.setIsPlan(false);
        objectwalldoor.setSelected(false);

        materialList.add(objectwalldoor);
        MaterialCalculatorAdapterItem objectwallStairs = new MaterialCalculatorAdapterItem();
        objectwallStairs.setName(activity.getResources().getString(R.string.stairs));
        objectwallStairs.setIdentifier(null);
        objectwallStairs.setMaterialArea(String.valueOf(planObjectsCount) + activity.getResources().getString(R.string.x_postfix));
        objectwallStairs.setPreviewImage(null);
        objectwallStairs.setSectionSeperator(false);
        objectwallStairs.setIsPlan(false);
        objectwallStairs.setSelected(false);

        materialList.add(objectwallStairs);
        // selectedAreas and selectedName get one entry per row. selectedHeaders gets three entries
        // per row plus the plan total before row 1 and the wall total before row 2. Example: 7
        // rows give 7 × 3 + 2 = 23 entries.
        selectedAreas = new ArrayList<>();
        selectedName = new ArrayList<>();
        selectedHeaders = new ArrayList<>();
        for (int i = 0; i < materialList.size(); i++) {
            if (i == 1) {
                selectedHeaders.add(String.valueOf(totalPlanArea));
            }
            if (i == 2) {
                selectedHeaders.add(String.valueOf(totalWallArea));
            }
            selectedAreas.add(materialList.get(i).getMaterialArea());
            selectedName.add(materialList.get(i).getName());
            // The first door value written is whatever doorAreaChecked held before this call; each
            // later row gets the doorArea left by the last computeWallArea call.
            selectedHeaders.add(String.valueOf(doorAreaChecked));
            doorAreaChecked = doorArea;
            selectedHeaders.add(String.valueOf(0.0D));
            selectedHeaders.add(String.valueOf(windowArea));
        }
    }

    /**
     * Area is left length times start height plus right length times end height, minus width times
     * height of each door and window. Example: nothing measured gives 2450 × 2450 × 2 =
     * 12,005,000; one door of 900 by 2000 leaves 10,205,000. doorArea and windowArea are zeroed
     * first and end holding the last door and window areas seen.
     */
    private double computeWallArea(WallModel wallInstance) {
        Double planAreaLocal = 0.0D;
        doorArea = 0.0D;
        windowArea = 0.0D;
        // unmeasured heights and lengths fall back to 2450 mm
        double heightWallStart = wallInstance.getMeasureHeight1();
        if (heightWallStart <= 0.0) {
            heightWallStart = 2450.0;
        }
        double heightWallEnd = wallInstance.getMeasureHeight2();
        if (heightWallEnd <= 0.0) {
            heightWallEnd = 2450.0;
        }
        double lengthWallLeft = wallInstance.getMeasureLength1();
        if (lengthWallLeft <= 0.0) {
            lengthWallLeft = 2450.0;
        }
        double lengthWallRight = wallInstance.getMeasureLength2();
        if (lengthWallRight <= 0.0) {
            lengthWallRight = 2450.0;
        }
        planAreaLocal += lengthWallLeft * heightWallStart + lengthWallRight * heightWallEnd;
        for (ObjectModel objectModel : wallInstance.getAllObjects()) {
            if (objectModel.getObjectType().equals(ObjectType.Door)) {
                doorArea = objectModel.getWidth() * objectModel.getHeight();
                planAreaLocal -= doorArea;
            }
            if (objectModel.getObjectType().equals(ObjectType.Window)) {
                windowArea = objectModel.getWidth() * objectModel.getHeight();
                planAreaLocal -= windowArea;
            }
        }

        return planAreaLocal;
    }

    /**
     * Called for PROJECT_PDF_CREATED while an upload is pending. The progress dialog opened here
     * stays up until mReceiverProcoreExport gets the upload result.
     */
    public void uploadFileToProcore(Intent intent){
        progress = ProgressDialog.show(getActivity(), "", "Uploading to Procore", true);
        if (intent != null) {
            filePath = intent.getStringExtra("PDF_FILE_PATH");
            try {
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // The title is the project name with spaces turned into underscores plus
                        // "_Picture"; mReceiverProcoreExport rebuilds the same text for its
                        // message.
                        String pictureTitle = currentProject.getName().replace(' ', '_') + "_Picture";
                        UploadToVendorProcore.startActionUpload(getActivity(), pictureTitle, filePath, "",
                            "PDF", targetFolder);
                        // The flag is cleared only after an upload actually starts. When the file
                        // is missing, it stays true and the next PDF is uploaded as well.
                        uploadToProcore = false;
                    } else {
                        progress.dismiss();
                    }
                } else {
                    progress.dismiss();
                    Toast.makeText(getActivity(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                // Like handleShareFileCreated, this restores the language and removes any sticky
                // copy of the broadcast, so a later onResume does not trigger the same upload
                // again.
                restoreSavedLanguage();
                getActivity().removeStickyBroadcast(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("TAG","ActivityNotFoundException ", e);
                e.printStackTrace();
            }
        }
    }
}
