/*
 * Exercises WallPdfExportService from WallViewActivity. A plan with named walls is saved, and the
 * wall view's PDF tool starts the service. The service, run by hand, writes the PDF to the public
 * pictures folder and broadcasts PROJECT_PDF_CREATED with the file's path. The first test also
 * inspects the PDF's bytes and the mail chooser the wall view starts once the broadcast is
 * delivered. The second test reuses one service instance for a second wall.
 */
package com.bosch.measuringmaster.service.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.WallViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallPdfExportServiceTest {

    /**
     * The wall view's export writes the wall as a PDF of two pages, one per side, and announces it;
     * the wall view takes the result and offers it by mail (no viewer here).
     */
    @Test
    public void exportsWallOfPlan() throws Exception {
        Application app = TestSetup.acceptLicence();
        TestSetup.shareablePictures();
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(null);
        ProjectModel project = TestSetup.createProject("House");
        PlanModel plan = new PlanModel("Ground floor", false);
        WallModel wall = plan.createWall(CGPoint.Make(500, 500), CGPoint.Make(4500, 500), 240, 10);
        wall.setName("North wall");
        // The window takes the wall's identifier and undo manager, which ties it to this wall
        // before it is added.
        ObjectModel window = new ObjectModel(ObjectType.Window, wall.getIdentifier(), wall.getUndoManager());
        window.setPosition(CGPoint.Make(2000, 1400));
        wall.addObject(window);
        // The wall view gets only identifiers, so the plan must be saved before the activity is
        // built.
        projectManager.savePlan(project, plan);

        Intent open = new Intent(app, WallViewActivity.class);
        open.putExtra(WallViewActivity.KEY_WALL_ID, wall.getIdentifier());
        open.putExtra(WallViewActivity.KEY_PROJECT_ID, project.getIdentifier());
        open.putExtra(WallViewActivity.KEY_PLAN_ID, plan.getIdentifier());
        // The wall view finds its wall through the wall, project and plan identifiers placed in
        // its intent.
        WallViewActivity screen = Robolectric.buildActivity(WallViewActivity.class, open).setup().get();
        screen.findViewById(R.id.wall_tool_pdf).performClick();
        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(WallPdfExportService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildIntentService(WallPdfExportService.class, export).handleIntent();

        // The wall name becomes part of the file name with its space turned into an underscore:
        // "House" and "North wall" give "House_North_wall.pdf".
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "House_North_wall.pdf");
        assertTrue(pdf.exists());
        // ISO-8859-1 maps every byte to exactly one character, so binary streams inside the PDF
        // cannot break the text search.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        // Counts page objects: \b ends the match at "/Page" and (?!s) leaves out "/Pages". The
        // limit of -1 keeps trailing empty pieces, so the number of pieces minus one equals the
        // number of matches, here 2, one per wall side.
        assertEquals(2, content.split("/Type /Page\\b(?!s)", -1).length - 1);
        assertTrue(content.contains("/Subtype /Image"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast recorded is the one the export sent.
        Intent announced = broadcasts.get(broadcasts.size() - 1);
        assertEquals("PROJECT_PDF_CREATED", announced.getAction());
        assertEquals(pdf.getAbsolutePath(), announced.getStringExtra("PDF_FILE_PATH"));

        // The broadcast reaches the wall view only once the main looper runs, and the wall view
        // then starts the mail chooser.
        TestSetup.idle();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the real send intent, and that inner intent carries the PDF's MIME
        // type.
        assertEquals("application/pdf", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** A second wall exported while the service still runs gets its own PDF and announcement. */
    @Test
    public void secondExportOfRunningServiceWritesItsOwnWall() throws Exception {
        Application app = TestSetup.acceptLicence();
        TestSetup.shareablePictures();
        ProjectModel project = TestSetup.createProject("House");
        PlanModel plan = new PlanModel("Ground floor", false);
        WallModel north = plan.createWall(CGPoint.Make(500, 500), CGPoint.Make(4500, 500), 240, 10);
        north.setName("North wall");
        WallModel south = plan.createWall(CGPoint.Make(500, 3500), CGPoint.Make(4500, 3500), 240, 10);
        south.setName("South wall");
        MeasuringMasterApp.getProjectManager(null).savePlan(project, plan);

        Intent open = new Intent(app, WallViewActivity.class);
        open.putExtra(WallViewActivity.KEY_WALL_ID, north.getIdentifier());
        open.putExtra(WallViewActivity.KEY_PROJECT_ID, project.getIdentifier());
        open.putExtra(WallViewActivity.KEY_PLAN_ID, plan.getIdentifier());
        Robolectric.buildActivity(WallViewActivity.class, open).setup().get().findViewById(R.id.wall_tool_pdf).performClick();
        Intent export = shadowOf(app).getNextStartedService();
        // handleIntent() exports the north wall, and get() keeps the same service instance for a
        // second call.
        WallPdfExportService service = Robolectric.buildIntentService(WallPdfExportService.class, export).handleIntent().get();
        // A copy of the first intent with the south wall's identifier under "WallId", while every
        // other extra stays as in the first export.
        service.onHandleIntent(new Intent(export).putExtra("WallId", south.getIdentifier()));

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "House_South_wall.pdf");
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(pdf.length() > 0);
        // The newest broadcast must name the south wall's file, not the north wall's.
        assertEquals(pdf.getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getStringExtra("PDF_FILE_PATH"));
    }
}
