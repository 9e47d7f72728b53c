/*
 * Builds a two-page PDF for one wall, one page per wall side, in the public pictures directory,
 * then announces the file with a sticky broadcast. onHandleIntent makes a context in the requested
 * language and gets a WALL exporter from the content factory. It then resolves the selected
 * project and the wall, either through the plan given by id or from the project itself, opens a
 * PDF stream named after the project and wall, and draws both pages. While the pages are drawn,
 * the wall's side and slope models are swapped for temporary ones, and they are put back
 * afterwards.
 */
package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.model.WallSlopeModel;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

public class WallPdfExportService  extends IntentService {

    private static final String TAG = "WallPdfExportService";
    protected AppSettings appSettings;
    private ProjectModel currentProject;
    /**
     * Set when the output stream opens; set back to null when drawing the pages fails, which stops
     * the broadcast at the end.
     */
    private File pdfFile;
    private PDF mPDF;

    /**
     * A public no-argument constructor is what the Android framework uses to create the service
     * from the manifest.
     */
    public WallPdfExportService(){
        super("WallPdfExportService");
    }

    public WallPdfExportService(String name){
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Pages are drawn with this context, so their text comes from the resources of the
        // language in the "language" extra.
        Context appContext = updateContext(this.getApplicationContext(), intent.getStringExtra("language"));

        AbstractFactory contentFactory = null;
        contentFactory = FactoryProvider.getFactory("CONTENT");
        // Without a content factory the intent ends here: no file is written and nothing is
        // broadcast.
        if (contentFactory != null) {
            PdfExport pdfExport = contentFactory.createExportContent("WALL", appContext);

            if (!exportDir.exists()) {
                exportDir.mkdir();
            }

            // These two flags decide whether notes and to-dos are printed on both wall pages.
            ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getExportSettings();
            boolean exportNotes = exportSettings.isExportNotes();
            boolean exportTodos = exportSettings.isExportTodos();

            Log.e("Service Started", "service");
            String planID = intent.getStringExtra("PlanId");
            intent.getBooleanExtra("QuickSketchFlag",false);
            String wallID = intent.getStringExtra("WallId");
            mPDF = null;
            pdfFile = null;
            // The project comes from the app's selected project id, not from the intent's extras.
            currentProject = getCurrentProject();
            if (currentProject == null) {
                Log.e(TAG, "No project found for the selected project id");
                return;
            }
            PlanModel plan = currentProject.getPlanById(planID);
            // If the plan id resolves to a plan, the wall is looked up in that plan's walls
            // container; otherwise it is looked up in the project.
            WallModel wall = plan != null ? plan.wallsContainer.getWallWithIdentifier(wallID) : currentProject.getWallById(wallID);
            if (wall == null) {
                Log.e(TAG, "No wall found for the given wall id");
                return;
            }

            // Names longer than 80 characters are cut to 80 and get "..." appended, e.g. a
            // 100-character name becomes 83 characters.
            String wallName = wall.getName().length()>80 ? wall.getName().substring(0,80)+"..." : wall.getName();

            if(mPDF == null && currentProject != null){
                try {
                    String projectName = currentProject.getName().length()>80 ? currentProject.getName().substring(0,80) : currentProject.getName();
                    // Non-word characters become underscores after trimming, e.g. project "My
                    // Flat" and wall "North wall" give "My_Flat_North_wall.pdf"; a trailing "..."
                    // becomes "___". The same names reuse, and overwrite, the same file.
                    String filename = (projectName + "_" + wallName).trim().replaceAll("\\W", "_") + ".pdf";
                    pdfFile = new File(exportDir, filename);
                    FileOutputStream out = new FileOutputStream(pdfFile);
                    mPDF = new PDF(out);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "PDF FileNotFoundException while creating a new page ", e);
                } catch(Exception e){
                    Log.e(TAG,"PDF Exception while creating a new page ", e);
                }
            }
            if(mPDF != null) {
                try {

                    // The document is opened on the file and PDF writer created above before any
                    // page is added.
                    pdfExport.openDocument(pdfFile, mPDF);

                    if(wall != null) {
                        int pageNumber = 1;
                        // The wall's current side model and its slope model are kept so the
                        // finally block can restore them after the temporary side models are
                        // built.
                        WallSideModel actualSideModel = wall.getWallSideModel();
                        WallSlopeModel originSlopeModel = actualSideModel.getSlopeModel();
                        try {

                        // Each side gets a temporary side model whose slope model is linked back
                        // to it and recomputed from it before its page is drawn.
                        WallSideModel tempWallSideModel1st = new WallSideModel(wall, WallSideSelection.First);

                        WallSlopeModel wallSlopeModel1st = tempWallSideModel1st.getSlopeModel();
                        wallSlopeModel1st.setWallSideModel(tempWallSideModel1st);
                        wallSlopeModel1st.updateWithWallSideModel(tempWallSideModel1st);

                        // The returned page number is incremented so the second side's page
                        // follows the first.
                        pageNumber = pdfExport.addWallPage(mPDF, appContext, false, null, wall, tempWallSideModel1st, pageNumber, plan, null, exportNotes, exportTodos);

                        WallSideModel tempWallSideModel2nd = new WallSideModel(wall, WallSideSelection.Second);

                        WallSlopeModel wallSlopeModel2nd = tempWallSideModel2nd.getSlopeModel();
                        wallSlopeModel2nd.setWallSideModel(tempWallSideModel2nd);
                        wallSlopeModel2nd.updateWithWallSideModel(tempWallSideModel2nd);

                        pageNumber++;

                        pdfExport.addWallPage(mPDF, appContext, false, null, wall, tempWallSideModel2nd, pageNumber, plan, null, exportNotes, exportTodos);

                        } finally {
                        // restore the wall's original side and slope models
                        actualSideModel.setSlopeModel(originSlopeModel);
                        // The original slope model is recomputed from the original side so its
                        // values match the wall again.
                        originSlopeModel.updateWithWallSideModel(actualSideModel);

                        wall.setWallSideModel(actualSideModel);
                        }
                    }
                } catch(Exception ex){
                    Log.e(TAG, "PDF Exception while adding wall pages ", ex);
                    // Nulling the file suppresses the broadcast below, though a partly written
                    // file may remain on disk.
                    pdfFile = null;
                } finally {
                    // Runs even when drawing a page throws, so the document is always finished
                    // once opened. Errors from the pages are logged and the file is not announced.
                    pdfExport.finishDocument();
                }
            }
            // The file is announced only when its pages were written and it exists. The broadcast
            // is sticky, so receivers registered later still get it.
            if(pdfFile != null && pdfFile.exists()) {
                //Announce that the PDF file has been created
                Intent broadcastIntent = new Intent("PROJECT_PDF_CREATED");
                // Receivers get the full project name, not the shortened one, and the absolute
                // file path.
                broadcastIntent.putExtra("PROJECT_NAME", currentProject.getName());
                broadcastIntent.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
                sendStickyBroadcast(broadcastIntent);
            } else {
                Log.e(TAG,"pdfFile does not exists ");
            }
        }
    }

    private ProjectModel getCurrentProject() {
        // Also stores the result in the currentProject field, so later reads see the same project.
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    /**
     * The configuration is always copied from the application context's resources, whatever
     * context is passed, and the copy is changed, so the app's own configuration stays as it was;
     * language must be non-null, because new Locale throws NullPointerException on null.
     */
    private Context updateContext(Context context, String language) {

        Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Configuration overrideConfiguration = new Configuration(configuration);
        Locale locale = new Locale(language);
        overrideConfiguration.setLocale(locale);
        return context.createConfigurationContext(overrideConfiguration);
    }

}
