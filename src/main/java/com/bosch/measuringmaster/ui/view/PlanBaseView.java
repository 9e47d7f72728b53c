/*
 * Paints the whole plan in one pass of onDraw. Shapes such as room fills, wall outlines, openings,
 * stairs, measure lines, note dots, the draft outline and the dashed guiding lines are drawn on a
 * canvas mapped to plan millimetres. Text labels are drawn after that mapping is undone, at pixel
 * positions from screenX/screenY, so their size never changes with zoom. The selected wall,
 * measure line, note and stair, together with the translation from setTranslation, decide colours
 * and placement. Setters that change what is shown call invalidate so the next frame picks the
 * change up.
 */
package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.RoomModel;
import com.bosch.measuringmaster.model.WallAngleModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws a plan: rooms with their areas, walls with their lengths, doors and windows, stairs, measure
 * lines, notes and what is being drawn. Plan coordinates are millimetres; at zoom 1 one pixel shows
 * {@link #constScreenScale} millimetres, the translation moves the plan on screen.
 */
public class PlanBaseView extends View {

	/**
	 * Millimetres of the plan shown by one pixel at zoom 1.
	 */
	private static final float MILLIMETRES_PER_PIXEL = 10f;

	protected PlanModel plan;
	protected PlanActionMode actionMode = PlanActionMode.None;
	/**
	 * The drawing tool; null while not drawing.
	 */
	protected WallDrawMode wallDrawMode;
	protected MeasureMode measureMode = MeasureMode.Line;
	protected NoteType noteType = NoteType.Text;
	/**
	 * Divisor from millimetres to unzoomed pixels; together with translationScale it is used by
	 * onDraw, screenX/screenY and millimeterToPixel, so all three stay consistent.
	 */
	protected float constScreenScale = MILLIMETRES_PER_PIXEL;
	protected AppSettings appSettings;

	/**
	 * Helper lines (pairs of plan positions) shown while a wall end is aligned with a corner.
	 */
	protected final List<CGPoint[]> guidingLines = new ArrayList<>();

	protected NoteModel selectedNote;
	protected WallModel selectedWall;
	protected PlanObjectModel selectedPlanObject;
	protected MeasureLineModel selectedMeasureLine;
	/**
	 * Never null: an empty model means no angle is selected, and onDraw writes the angle only when
	 * its wall is set.
	 */
	private final WallAngleModel selectedWallAngle = new WallAngleModel();

	/**
	 * The shape being drawn (corner positions of a wall line or a rectangle), null when none.
	 */
	private CGPoint[] draftShape;

	/**
	 * Zoom factor on top of constScreenScale; translationDx/Dy are screen pixels added after
	 * scaling.
	 */
	private float translationScale = 1f;
	private float translationDx;
	private float translationDy;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlanBaseView(Context context) {
		super(context);
		init();
	}

	public PlanBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlanBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		strokePaint.setStyle(Paint.Style.STROKE);
		// 12 dp, so labels keep the same physical size on every screen density.
		textPaint.setTextSize(getResources().getDisplayMetrics().density * 12);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The layout editor preview has no running app, so the settings are fetched only at
		// runtime.
		if (!isInEditMode()) {
			appSettings = MeasuringMasterApp.getSettingsManager(null).getAppSettings();
		}
	}

	public void setPlan(PlanModel plan) {
		this.plan = plan;
		invalidate();
	}

	public void setActionMode(PlanActionMode actionMode) {
		this.actionMode = actionMode;
		invalidate();
	}

	public WallDrawMode getWallDrawMode() {
		return wallDrawMode;
	}

	public void setWallDrawMode(WallDrawMode wallDrawMode) {
		this.wallDrawMode = wallDrawMode;
	}

	public void setMeasureMode(MeasureMode measureMode) {
		this.measureMode = measureMode;
	}

	public void setNoteType(NoteType noteType) {
		this.noteType = noteType;
	}

	public PlanObjectModel getSelectedPlanObject() {
		return selectedPlanObject;
	}

	public MeasureLineModel getSelectedMeasureLine() {
		return selectedMeasureLine;
	}

	/**
	 * @return the selected angle between two walls; empty while none is selected
	 */
	public WallAngleModel getSelectedWallAngle() {
		return selectedWallAngle;
	}

	/**
	 * Shows the outline of a shape being drawn; null hides it.
	 */
	public void setDraftShape(CGPoint[] draftShape) {
		this.draftShape = draftShape;
		invalidate();
	}

	public float getTranslationDx() {
		return translationDx;
	}

	public float getTranslationDy() {
		return translationDy;
	}

	public float getTranslationScale() {
		return translationScale;
	}

	public void setTranslation(float scale, float dx, float dy) {
		translationScale = scale;
		translationDx = dx;
		translationDy = dy;
		invalidate();
	}

	public boolean isMetricUnit() {
		return AppSettings.isMetricUnit(appSettings.getUnit());
	}

	/**
	 * @return the pixels the millimetres take on screen at the current zoom
	 */
	public int millimeterToPixel(float millimetres) {
		// Example: 1000 mm with constScreenScale 10 and zoom 2 gives 1000 / 10 * 2 = 200 px.
		return Math.round(millimetres / constScreenScale * translationScale);
	}

	private float screenX(float x) {
		// Maps a plan x to screen pixels the same way the canvas matrix in onDraw does, for text
		// drawn after canvas.restore.
		return x / constScreenScale * translationScale + translationDx;
	}

	private float screenY(float y) {
		return y / constScreenScale * translationScale + translationDy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		if (plan == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// Plan millimetres covered by one screen pixel; with constScreenScale 10 and zoom 2 one
		// pixel is 5 mm, so sizes multiplied by this stay fixed on screen.
		float pixel = constScreenScale / translationScale;
		canvas.save();
		// Translate first, then scale, so translationDx/Dy stay in screen pixels and are not
		// scaled with the plan.
		canvas.translate(translationDx, translationDy);
		canvas.scale(translationScale / constScreenScale, translationScale / constScreenScale);

		// A quick sketch shows no rooms, so neither room fills nor area labels below are drawn.
		List<RoomModel> rooms = plan.isQuickSketch() ? new ArrayList<RoomModel>() : plan.getAllDetectedRooms();
		fillPaint.setColor(0xFFE8F1F8);
		for (RoomModel room : rooms) {
			List<PointModel> points = room.getPoints();
			CGPoint[] corners = new CGPoint[points.size()];
			for (int i = 0; i < corners.length; i++) {
				corners[i] = points.get(i).getPosition();
			}
			canvas.drawPath(PlanModel.polygon(corners), fillPaint);
		}
		// Walls are filled after the rooms so their dark outline lies on top of the room colour.
		for (WallModel wall : plan.getAllWalls()) {
			fillPaint.setColor(wall == selectedWall ? 0xFF005691 : Color.DKGRAY);
			canvas.drawPath(PlanModel.wallOutline(wall), fillPaint);
			for (ObjectModel object : wall.getAllObjects()) {
				// Each opening is drawn right after its wall so its white rectangle cuts through
				// that wall's dark fill.
				drawBreakthrough(canvas, wall, object);
			}
		}
		// 2 dp on screen at any zoom; with density 2 and 5 mm per pixel the stroke is 20 mm of
		// plan, which shows as 4 px.
		strokePaint.setStrokeWidth(2 * density * pixel);
		for (PlanObjectModel stair : plan.getAllPlanObjects()) {
			drawStair(canvas, stair);
		}
		for (MeasureLineModel line : plan.getAllMeasureLines()) {
			strokePaint.setColor(line == selectedMeasureLine ? 0xFF005691 : 0xFFE20015);
			// Measure line ends are plan positions, drawn directly in the scaled canvas.
			canvas.drawLine(line.getStartPoint().x, line.getStartPoint().y, line.getEndPoint().x, line.getEndPoint().y, strokePaint);
		}
		for (NoteModel note : plan.getAllNotes()) {
			fillPaint.setColor(note == selectedNote ? 0xFF005691 : (note.getNoteType() == NoteType.Todos ? 0xFF78BE20 : 0xFFFFCF00));
			// A 12 dp dot whatever the zoom: selected notes blue, to-do notes green, the rest
			// yellow.
			canvas.drawCircle(note.getPosition().x, note.getPosition().y, 12 * density * pixel, fillPaint);
		}
		strokePaint.setColor(0xFF005691);
		if (draftShape != null) {
			canvas.drawPath(PlanModel.polygon(draftShape), strokePaint);
		}
		// Dashes of 8 dp and gaps of 8 dp on screen, converted to plan millimetres like the stroke
		// width.
		strokePaint.setPathEffect(new DashPathEffect(new float[]{8 * density * pixel, 8 * density * pixel}, 0));
		for (CGPoint[] line : guidingLines) {
			canvas.drawLine(line[0].x, line[0].y, line[1].x, line[1].y, strokePaint);
		}
		// The effect stays on the shared paint otherwise, and the next frame's stairs and measure
		// lines would come out dashed.
		strokePaint.setPathEffect(null);
		// From here on coordinates are screen pixels again.
		canvas.restore();

		textPaint.setColor(Color.BLACK);
		for (RoomModel room : rooms) {
			CGPoint center = centerOf(room.getPoints());
			canvas.drawText(formatArea(room.getSurface()), screenX(center.x), screenY(center.y), textPaint);
		}
		for (WallModel wall : plan.getAllWalls()) {
			// Label anchor is the midpoint of the wall's two end points.
			CGPoint middle = CGPoint.Make((wall.getPoint1().getX() + wall.getPoint2().getX()) / 2, (wall.getPoint1().getY() + wall.getPoint2().getY()) / 2);
			// beside the wall, not on its dark fill: half the thickness out along the wall's normal
			String length = appSettings.getFormattedUnitValue(wall.getMeasureLength1(), true, true);
			float dx = wall.getPoint2().getX() - wall.getPoint1().getX();
			float dy = wall.getPoint2().getY() - wall.getPoint1().getY();
			// The unit normal (dy, -dx) / length points to one side of the wall; clamping the
			// length to 1 avoids dividing by zero for a wall whose ends coincide.
			float norm = Math.max((float) Math.hypot(dx, dy), 1f);
			float nx = dy / norm;
			float ny = -dx / norm;
			// Half the wall thickness converted to pixels plus a 4 dp gap, so the text sits clear
			// of the wall's fill.
			float offset = wall.getWallThickness() / 2 / pixel + 4 * density;
			// Horizontally, half the text width is added along the normal because centered text
			// extends that far sideways; below the wall (ny > 0) the text height is added because
			// the baseline is at the bottom of the glyphs. Example: a wall from (0,0) to (1000,0)
			// gives normal (0,-1), so the label goes straight above with no extra height.
			canvas.drawText(length, screenX(middle.x) + nx * (offset + textPaint.measureText(length) / 2),
					screenY(middle.y) + ny * offset + (ny > 0 ? ny * textPaint.getTextSize() : 0), textPaint);
		}
		for (MeasureLineModel line : plan.getAllMeasureLines()) {
			// Centered over the line's midpoint, 4 dp above it.
			canvas.drawText(appSettings.getFormattedUnitValue(line.getLength(), true, true), screenX((line.getStartPoint().x + line.getEndPoint().x) / 2),
					screenY((line.getStartPoint().y + line.getEndPoint().y) / 2) - 4 * density, textPaint);
		}
		if (selectedWallAngle.getWall() != null) {
			PointModel corner = selectedWallAngle.getCorner();
			// Locale.US keeps a dot as the decimal sign; the text sits 12 dp above the corner.
			canvas.drawText(String.format(Locale.US, "%.1f°", selectedWallAngle.getAngle()), screenX(corner.getX()), screenY(corner.getY()) - 12 * density, textPaint);
		}
	}

	/**
	 * Draws an opening across the wall where the door or window sits, outlined when selected.
	 */
	private void drawBreakthrough(Canvas canvas, WallModel wall, ObjectModel object) {
		// The object's x is its distance along the wall; the wall turns it into a plan position.
		CGPoint center = wall.positionAlongWall(object.getPosition().x);
		canvas.save();
		canvas.translate(center.x, center.y);
		// After rotating by the wall's direction, the rectangle's width runs along the wall and
		// its thickness across it.
		canvas.rotate((float) Math.toDegrees(wall.getWallArc()));
		float halfWidth = (float) object.getWidth() / 2;
		float halfThickness = wall.getWallThickness() / 2;
		fillPaint.setColor(Color.WHITE);
		// White fill first, then the outline on the same rectangle, so the opening reads as a gap
		// bordered by a frame.
		canvas.drawRect(-halfWidth, -halfThickness, halfWidth, halfThickness, fillPaint);
		strokePaint.setColor(object.isSelected ? 0xFF005691 : Color.DKGRAY);
		canvas.drawRect(-halfWidth, -halfThickness, halfWidth, halfThickness, strokePaint);
		canvas.restore();
	}

	/**
	 * Draws the outline of a stair and a line for each step.
	 */
	private void drawStair(Canvas canvas, PlanObjectModel stair) {
		strokePaint.setColor(stair == selectedPlanObject ? 0xFF005691 : Color.DKGRAY);
		CGPoint[] corners = stair.getCorners();
		canvas.drawPath(PlanModel.polygon(corners), strokePaint);
		// Truncated count of whole steps; example: a depth of 1000 with a STEP_DEPTH of 250 gives
		// 4 steps.
		int steps = (int) (stair.getSize().getHeight() / PlanObjectModel.STEP_DEPTH);
		Path stepLines = new Path();
		// Only the inner dividers are drawn, since the outline already gives the first and last
		// edges; 4 steps give lines at t = 0.25, 0.5 and 0.75, and one step or fewer gives none.
		for (int i = 1; i < steps; i++) {
			float t = (float) i / steps;
			// Each divider joins the point at fraction t on edge 0→3 with the point at t on edge
			// 1→2.
			stepLines.moveTo(corners[0].x + (corners[3].x - corners[0].x) * t, corners[0].y + (corners[3].y - corners[0].y) * t);
			stepLines.lineTo(corners[1].x + (corners[2].x - corners[1].x) * t, corners[1].y + (corners[2].y - corners[1].y) * t);
		}
		canvas.drawPath(stepLines, strokePaint);
	}

	private static CGPoint centerOf(List<PointModel> points) {
		float x = 0;
		float y = 0;
		for (PointModel point : points) {
			x += point.getX();
			y += point.getY();
		}
		// Vertex average, not the area centroid, so points clustered on one side of a room pull
		// the label toward them.
		return CGPoint.Make(x / points.size(), y / points.size());
	}

	/**
	 * @return the area (square millimetres) in m² for metric units, else in ft²
	 */
	private String formatArea(double squareMillimetres) {
		if (isMetricUnit()) {
			// Example: 12,000,000 mm² gives "12.00 m²".
			return String.format(appSettings.getLocale(), "%.2f m²", squareMillimetres / 1e6);
		}
		// One foot is 304.8 mm, so one square foot is 92,903.04 mm²; 12,000,000 mm² gives about
		// "129.17 ft²".
		return String.format(appSettings.getLocale(), "%.2f ft²", squareMillimetres / (304.8 * 304.8));
	}
}
