/*
 * Renders one wall side and turns touches on it into edits. The view keeps a scale (pixels per
 * millimetre) and a pixel translation of the side's top-left corner. updateScreenScale or
 * fitIntoSize sets them, and both onDraw and toWall use them, so drawing and touch mapping always
 * agree. Touches go to the GestureDetector, then to the State built by createStates from the
 * current action mode, with points already converted to wall millimetres. The handlers call back
 * through IObjectSelector/INoteSelector to change the selection, and the view passes the result on
 * to its WallViewDelegate. Export callers set the PDF or JPEG flag, a size and a translation;
 * draw(Canvas) then fits the side and paints it without selection or handles.
 */
package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.model.WallSlopeModel;
import com.bosch.measuringmaster.model.WallViewPointModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.gesturehandling.GestureDetector;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;
import com.bosch.measuringmaster.ui.gesturehandling.State;
import com.bosch.measuringmaster.ui.gesturehandling.note.DrawNoteTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.SelectNoteDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.SelectNoteTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.DrawObjectTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.SelectObjectDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.SelectObjectTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.SelectSlopePointsDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.SelectWallHeightDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.SelectWallHeightDragStartTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.SelectWallPlanDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.wall.TextureTapHandler;
import com.bosch.measuringmaster.ui.selector.INoteSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one side of a wall as seen from the front, in millimetres scaled to the view: the wall with
 * its suspended spaces and slopes, the texture, the doors, windows and outlets, the notes and the
 * dimensions. On screen it hands touches to the wall's gesture handlers; for a PDF page it draws the
 * side fitted into the size set.
 */
public class WallBaseView extends View implements IObjectSelector, INoteSelector, GestureDetector.OnGestureDetectorListener {

	/**
	 * The screen that shows the wall view and answers what the view cannot decide itself.
	 */
	public interface WallViewDelegate {

		void onWallActionModeChanged(WallActionMode actionMode);

		void onSelectedObjectChanged(ObjectModel object);

		void onSelectedNoteChanged(NoteModel note);

		void showNoteDialog(boolean showNoteDialog);

		/**
		 * Asks for a picture for the texture of the side.
		 */
		void onPictureRequested(IWallHandler wall);

		String getTextureFileName();

		/**
		 * @return true when objects or notes would not fit on a wall of the height
		 */
		boolean checkForObjectDimensionWithInWall(WallSideModel wallSide, double height);

		void showWallHeightWarning();
	}

	/**
	 * Gap in dp kept free on every side when the side is fitted, so the dimension labels have
	 * room.
	 */
	private static final float MARGIN_DP = 60;
	private static final float NOTE_RADIUS_DP = 12;

	private WallSideModel wallSideModel;
	private AppSettings appSettings;
	private ExportSettings exportSettings;
	private WallActionMode actionMode = WallActionMode.Select;
	private ObjectType objectType = ObjectType.None;
	private NoteType noteType = NoteType.Text;
	private WallViewDelegate delegate;
	private Bitmap texture;

	private boolean thumbNailDrawing;
	private boolean thumbNailDrawn = true;
	private boolean fixScreenScale;
	private boolean jpegExport;
	private boolean pdfExport;
	private int pdfConstantScaleRatio = 1;
	private float sizeWidth;
	private float sizeHeight;

	/**
	 * Pixels per wall millimetre; 0 means not fitted yet, and draw and touch handling then do
	 * nothing.
	 */
	private float scale = 0;
	private final CGSize translation = new CGSize();
	/** the height of the side the translation was last set for */
	private float fittedHeight;
	private ObjectModel selectedObject;
	private NoteModel selectedNote;
	/**
	 * Set and read by the height drag handlers through the selector interface; the view itself
	 * only stores the values.
	 */
	private boolean canDragForHeightAdjustment;
	private double initialHeightOnDragging;

	private final GestureDetector gestureDetector;
	private State state;
	/**
	 * Drag start in wall millimetres and the reference point a handler may move; onDrag shifts the
	 * finger position by their difference.
	 */
	private CGPoint translatedStart = new CGPoint();
	private CGPoint translatedDragStart = new CGPoint();

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WallBaseView(Context context) {
		this(context, null);
	}

	public WallBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(this);
		strokePaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDelegate(WallViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setWallSideModel(WallSideModel wallSideModel) {
		// Selections of the previous side are dropped, and the handlers are rebuilt so they work
		// on the new side.
		this.wallSideModel = wallSideModel;
		selectedObject = null;
		selectedNote = null;
		createStates();
		invalidate();
	}

	public void setAppSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	public void setExportSettings(ExportSettings exportSettings) {
		this.exportSettings = exportSettings;
	}

	public void setActionMode(WallActionMode actionMode) {
		this.actionMode = actionMode;
		createStates();
		invalidate();
	}

	/**
	 * Sets the kind of object a tap places in {@link WallActionMode#Object}.
	 */
	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	public void setNoteType(NoteType noteType) {
		this.noteType = noteType;
	}

	/**
	 * @param texture the picture filling the usable area of the side, null for none
	 */
	public void setTexture(Bitmap texture) {
		this.texture = texture;
		invalidate();
	}

	/**
	 * @param thumbNailDrawing true to draw only the outline, as for a small picture
	 */
	public void setThumbNailDrawing(boolean thumbNailDrawing) {
		this.thumbNailDrawing = thumbNailDrawing;
	}

	/**
	 * @param thumbNailDrawn true to draw the dimensions of the side
	 */
	public void setThumbNailDrawn(boolean thumbNailDrawn) {
		this.thumbNailDrawn = thumbNailDrawn;
	}

	/**
	 * @param fixScreenScale true to keep the scale when the size of the view changes
	 */
	public void setFixScreenScale(boolean fixScreenScale) {
		this.fixScreenScale = fixScreenScale;
	}

	/**
	 * @param jpegExport true while drawing for a picture file: no selection or handles
	 */
	public void setJpegExport(boolean jpegExport) {
		this.jpegExport = jpegExport;
	}

	/**
	 * @param pdfExport true while drawing for a PDF page: no selection or handles, the side fitted
	 *                  into the size set
	 */
	public void setPdfExport(boolean pdfExport) {
		this.pdfExport = pdfExport;
	}

	/**
	 * @param ratio the scale of the PDF page (1 : ratio), by which lines and text get their size
	 */
	public void setPDFConstantScaleRatio(int ratio) {
		// Clamped to at least 1 so PDF line and text sizes never become zero or negative.
		pdfConstantScaleRatio = Math.max(1, ratio);
	}

	/**
	 * Sets the size drawn into when the view is not laid out (export).
	 */
	public void setSize(float width, float height) {
		sizeWidth = width;
		sizeHeight = height;
	}

	private float viewWidth() {
		// A laid-out view uses its own size; an export view with no layout falls back to setSize.
		return getWidth() > 0 ? getWidth() : sizeWidth;
	}

	private float viewHeight() {
		return getHeight() > 0 ? getHeight() : sizeHeight;
	}

	/**
	 * @return pixels per millimetre of the wall
	 */
	public float getScale() {
		return scale;
	}

	@Override
	public CGSize getTranslation() {
		return translation;
	}

	@Override
	public void setTranslation(float x, float y) {
		translation.set(new CGSize(x, y));
		invalidate();
	}

	/**
	 * Fits the side into the view, centered; while the height is dragged (inPlanView) the scale stays
	 * and the side's bottom keeps its place, so its top follows the finger.
	 */
	@Override
	public void updateScreenScale(boolean inPlanView) {
		float height = wallSideModel != null ? (float) wallSideModel.getMeasureHeight() : 0;
		if (inPlanView) {
			// Keeps the scale and moves the top up by the growth in pixels so the bottom stays
			// put. Example: height 2500 → 2600 mm at scale 0.19 moves translation y by -19 px, and
			// the bottom stays at 162.5 + 475 = 143.5 + 494 = 637.5 px.
			translation.set(new CGSize(translation.getWidth(), translation.getHeight() - (height - fittedHeight) * scale));
		} else if (wallSideModel != null && viewWidth() > 0) {
			float margin = getResources().getDisplayMetrics().density * MARGIN_DP;
			float length = (float) wallSideModel.getWallSideLength();
			// Largest scale at which both length and height fit inside the margins. Example: a
			// 1000 × 800 px view at density 2 (margin 120) with a 4000 × 2500 mm side gives
			// min(760/4000, 560/2500) = 0.19. Dividing by at least 1 avoids a zero length or
			// height.
			scale = Math.min((viewWidth() - 2 * margin) / Math.max(1, length), (viewHeight() - 2 * margin) / Math.max(1, height));
			// A view narrower than its margins would give a negative scale; the floor keeps it
			// positive so drawing and touch still work.
			scale = Math.max(scale, 0.001f);
			// Centers the side: (1000 − 760) / 2 = 120 px across and (800 − 475) / 2 = 162.5 px
			// down in the example.
			translation.set(new CGSize((viewWidth() - length * scale) / 2, (viewHeight() - height * scale) / 2));
		}
		fittedHeight = height;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A fixed scale is kept on resize only once one has been computed.
		if (!fixScreenScale || scale == 0) {
			updateScreenScale(false);
		}
	}

	/**
	 * Builds the gesture handlers for the current action mode and side.
	 */
	private void createStates() {
		// Without a side no state is built, and dispatchTouchEvent then ignores touches.
		if (wallSideModel == null) {
			return;
		}
		boolean select = actionMode == WallActionMode.Select;
		List<ITapHandler> tapHandlers = new ArrayList<>();
		// Each handler is always present; the boolean enables it only in the modes shown, so
		// Select enables note, object, height and slope editing together.
		tapHandlers.add(new SelectNoteTapHandler(this, wallSideModel, select || actionMode == WallActionMode.Note, 1.0f));
		tapHandlers.add(new DrawNoteTapHandler(this, getContext(), wallSideModel, actionMode == WallActionMode.Note));
		tapHandlers.add(new DrawObjectTapHandler(this, wallSideModel, actionMode == WallActionMode.Object));
		tapHandlers.add(new SelectObjectTapHandler(this, wallSideModel, select));
		tapHandlers.add(new SelectWallHeightDragStartTapHandler(this, wallSideModel, select));
		tapHandlers.add(new TextureTapHandler(this, wallSideModel, actionMode == WallActionMode.Texture));

		List<IDragHandler> dragHandlers = new ArrayList<>();
		dragHandlers.add(new SelectNoteDragHandler(this, wallSideModel, 1.0f, select || actionMode == WallActionMode.Note));
		dragHandlers.add(new SelectWallHeightDragHandler(this, wallSideModel));
		dragHandlers.add(new SelectSlopePointsDragHandler(this, wallSideModel, select));
		dragHandlers.add(new SelectObjectDragHandler(this, wallSideModel, select));
		// The height and plan drag handlers get no mode flag, unlike the others.
		dragHandlers.add(new SelectWallPlanDragHandler(this, wallSideModel));
		state = new State(tapHandlers, dragHandlers);
	}

	private CGPoint toWall(CGPoint screen) {
		// Inverse of the drawing mapping; example: pixel (500, 300) with translation (120, 162.5)
		// and scale 0.19 gives (2000, ≈723.7) mm.
		return CGPoint.Make((screen.x - translation.getWidth()) / scale, (screen.y - translation.getHeight()) / scale);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed until handlers and a scale exist.
		if (state == null || scale == 0) {
			return false;
		}
		gestureDetector.dispatchTouchEvent(event);
		return true;
	}

	@Override
	public void onTap(GestureDetector gesture) {
		state.handleTap(toWall(gesture.getTouchStart()), scale, scale);
		invalidate();
	}

	@Override
	public void onLongTap(GestureDetector gesture) {
	}

	@Override
	public void onDoubleTap(GestureDetector gesture) {
	}

	@Override
	public void onDragBegin(GestureDetector gesture) {
		translatedStart = toWall(gesture.getTouchStart());
		// Both start at the touch point, so the first drag offset is zero until a handler calls
		// setTranslatedDragStart.
		translatedDragStart = translatedStart.copy();
		state.handleDragBegin(translatedStart, scale, scale);
	}

	@Override
	public void onDrag(GestureDetector gesture) {
		MotionEvent event = gesture.getCurrentMotionEvent();
		CGPoint point = toWall(CGPoint.Make(event.getX(), event.getY()));
		// The finger point is shifted by the handler's reference offset. Example: touch at (1000,
		// 500), reference moved to (900, 500), finger now at (1100, 500): handlers receive (1000,
		// 500), so the dragged item keeps its distance from the finger.
		state.handleDrag(event, point.x + translatedDragStart.x - translatedStart.x, point.y + translatedDragStart.y - translatedStart.y);
		invalidate();
	}

	@Override
	public void onDragEnd(GestureDetector gesture) {
		state.handleDragEnd();
		invalidate();
	}

	@Override
	public CGPoint getTouchStart() {
		return gestureDetector.getTouchStart();
	}

	@Override
	public void setTranslatedDragStart(CGPoint translatedDragStart) {
		this.translatedDragStart = translatedDragStart;
	}

	@Override
	public boolean canDragForHeightAdjustment() {
		return canDragForHeightAdjustment;
	}

	@Override
	public void setCanDragForHeightAdjustment(boolean canDragForHeightAdjustment) {
		this.canDragForHeightAdjustment = canDragForHeightAdjustment;
	}

	@Override
	public void setInitialHeightOnDragging(double initialHeightOnDragging) {
		this.initialHeightOnDragging = initialHeightOnDragging;
	}

	@Override
	public double getInitialHeightOnDragging() {
		return initialHeightOnDragging;
	}

	@Override
	public void delegateSetWallActionMode(WallActionMode actionMode) {
		// The mode change rebuilds the handlers before the screen hears about it.
		setActionMode(actionMode);
		if (delegate != null) {
			delegate.onWallActionModeChanged(actionMode);
		}
	}

	@Override
	public ObjectType getObjectType() {
		return objectType;
	}

	@Override
	public ObjectModel getSelectedObject() {
		return selectedObject;
	}

	@Override
	public void setSelectedObject(ObjectModel object) {
		// Only the object selected through this view keeps its isSelected flag, and that flag is
		// what onDraw outlines.
		if (selectedObject != null) {
			selectedObject.isSelected = false;
		}
		selectedObject = object;
		if (object != null) {
			object.isSelected = true;
			// An object and a note are never selected together. selectNote(null) does not call
			// back here, because it only clears the object for a non-null note.
			selectNote(null);
		}
		if (delegate != null) {
			delegate.onSelectedObjectChanged(object);
		}
		invalidate();
	}

	/**
	 * Marks the dragged object selected without telling the delegate.
	 */
	@Override
	public void setSelectedObjectWhileDragging(ObjectModel object) {
		if (selectedObject != null) {
			selectedObject.isSelected = false;
		}
		selectedObject = object;
		// The object must not be null here; the delegate is not told, so the screen's selection UI
		// does not react during a drag.
		object.isSelected = true;
	}

	@Override
	public void delegateGetPicture(IWallHandler handler) {
		if (delegate != null) {
			delegate.onPictureRequested(handler);
		}
	}

	@Override
	public String delegateGetFileName() {
		return delegate != null ? delegate.getTextureFileName() : null;
	}

	@Override
	public boolean delegateCheckForObjectDimensionWithInWall(WallSideModel selectedWallSide, double proposedHeight) {
		return delegate != null && delegate.checkForObjectDimensionWithInWall(selectedWallSide, proposedHeight);
	}

	@Override
	public void delegateShowWallHeightWarning() {
		if (delegate != null) {
			delegate.showWallHeightWarning();
		}
	}

	@Override
	public void setSelectedNote(NoteModel note) {
		selectNote(note);
	}

	@Override
	public NoteModel getSelectedNote() {
		return selectedNote;
	}

	@Override
	public void selectNote(NoteModel note) {
		if (note != null && selectedObject != null) {
			// Mirrors setSelectedObject: selecting a note clears the object, which calls
			// selectNote(null) once more without looping.
			setSelectedObject(null);
		}
		boolean changed = note != selectedNote;
		selectedNote = note;
		// The delegate hears only real changes; reselecting the same note just redraws.
		if (changed && delegate != null) {
			delegate.onSelectedNoteChanged(note);
		}
		invalidate();
	}

	@Override
	public void deselectNote() {
		selectNote(null);
	}

	@Override
	public NoteType getNoteType() {
		return noteType;
	}

	/**
	 * @return the touch distance to a note, in millimetres of the wall
	 */
	@Override
	public float getMaxDistance() {
		// Twice the note dot radius in pixels, converted to millimetres. Example: density 2 gives
		// 48 px, which at scale 0.19 is about 252.6 mm.
		return getResources().getDisplayMetrics().density * NOTE_RADIUS_DP * 2 / Math.max(scale, 0.001f);
	}

	@Override
	public void setActionMode(PlanActionMode actionMode) {
		// The wall view has no counterpart for the other plan modes, so each of them becomes
		// Select.
		setActionMode(actionMode == PlanActionMode.Note ? WallActionMode.Note : WallActionMode.Select);
	}

	@Override
	public void delegateSetActionMode(PlanActionMode actionMode) {
		delegateSetWallActionMode(actionMode == PlanActionMode.Note ? WallActionMode.Note : WallActionMode.Select);
	}

	@Override
	public void delegateOnDragStarted() {
		invalidate();
	}

	@Override
	public void showNoteDialog(boolean showNoteDialog) {
		if (delegate != null) {
			delegate.showNoteDialog(showNoteDialog);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On screen, selection, handles and notes are drawn; while exporting this path draws
		// without them.
		draw(canvas, !pdfExport && !jpegExport);
	}

	@Override
	public void draw(Canvas canvas) {
		// Export skips View.draw and its background, fits the side to the size set and draws a
		// non-interactive copy.
		if (pdfExport || jpegExport) {
			fitIntoSize();
			draw(canvas, false);
		} else {
			super.draw(canvas);
		}
	}

	/**
	 * Takes the scale at which the translation set (by the export) centres the side across the size set.
	 */
	private void fitIntoSize() {
		// The side fills the width left after the left and right translation margins. Example:
		// width 1000 px, translation x 100, length 4000 mm gives 0.2. The side must be set before
		// this is called.
		scale = (viewWidth() - 2 * translation.getWidth()) / Math.max(1, (float) wallSideModel.getWallSideLength());
	}

	/**
	 * Draws the side.
	 *
	 * @param interactive whether selection, slope handles and notes are shown
	 */
	private void draw(Canvas canvas, boolean interactive) {
		if (wallSideModel == null || scale == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// For PDF, 0.3 × ratio wall millimetres, which is 0.3 mm on the page at 1 : ratio,
		// converted to pixels; on screen it is 1 dp.
		float lineWidth = pdfExport ? 0.3f * pdfConstantScaleRatio * scale : density;
		float length = (float) wallSideModel.getWallSideLength();
		float height = (float) wallSideModel.getMeasureHeight();
		float top = (float) wallSideModel.getTopSuspendedSpace();
		float bottom = (float) wallSideModel.getBottomSuspendedSpace();

		canvas.save();
		canvas.translate(translation.getWidth(), translation.getHeight());
		canvas.scale(scale, scale);
		// Divided by scale because the canvas scale would enlarge the stroke again.
		strokePaint.setStrokeWidth(lineWidth / scale);

		// The paint is shared across frames, and a shader left from the previous texture would
		// override the grey colour.
		fillPaint.setShader(null);
		fillPaint.setColor(0xFFBFC0C2);
		// The whole side in grey first; the usable area painted next leaves the suspended spaces
		// grey.
		canvas.drawRect(0, 0, length, height, fillPaint);
		Path usable = new Path();
		wallSideModel.getThumbnailPath(usable);
		if (texture != null && !thumbNailDrawing) {
			BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			// One copy of the picture is stretched over the usable band: example: a 500 × 400
			// bitmap on a 4000 mm side of height 2500 with 200 top and 300 bottom gives scale (8,
			// 5), shifted down 200. REPEAT fills anything beyond it.
			matrix.setScale(length / texture.getWidth(), (height - top - bottom) / texture.getHeight());
			matrix.postTranslate(0, top);
			shader.setLocalMatrix(matrix);
			fillPaint.setShader(shader);
		} else {
			fillPaint.setColor(Color.WHITE);
		}
		canvas.drawPath(usable, fillPaint);
		// Cleared so the object fills below use plain colours.
		fillPaint.setShader(null);
		strokePaint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, length, height, strokePaint);
		canvas.drawPath(usable, strokePaint);

		if (!thumbNailDrawing) {
			for (ObjectModel object : wallSideModel.getWall().getAllObjects()) {
				CGPoint center = wallSideModel.positionFromObject(object);
				RectF rect = new RectF(center.x - (float) object.getWidth() / 2, center.y - (float) object.getHeight() / 2,
						center.x + (float) object.getWidth() / 2, center.y + (float) object.getHeight() / 2);
				fillPaint.setColor(objectColor(object.getObjectType()));
				canvas.drawRect(rect, fillPaint);
				// The selection outline appears only interactively, so exports never show it.
				strokePaint.setColor(interactive && object.isSelected ? 0xFF005691 : Color.DKGRAY);
				canvas.drawRect(rect, strokePaint);
			}
		}
		if (interactive) {
			WallSlopeModel slope = wallSideModel.getSlopeModel();
			fillPaint.setColor(0xFF005691);
			for (WallViewPointModel point : new WallViewPointModel[]{slope.getLeftTopPoint(), slope.getLeftCenterPoint(), slope.getLeftBottomPoint(),
					slope.getRightTopPoint(), slope.getRightCenterPoint(), slope.getRightBottomPoint()}) {
				CGPoint position = slope.actualPositionForPoint(point, 1.0f);
				// Slope points are shifted down by the top suspended space; the dot radius of 8 dp
				// when selected or 5 dp otherwise is divided by scale to stay fixed on screen.
				canvas.drawCircle(position.x, position.y + top, (point.isSelected() ? 8 : 5) * density / scale, fillPaint);
			}
			for (NoteModel note : wallSideModel.getWall().getAllNotes()) {
				CGPoint position = wallSideModel.positionFromNote(note);
				fillPaint.setColor(note == selectedNote ? 0xFF005691 : (note.getNoteType() == NoteType.Todos ? 0xFF78BE20 : 0xFFFFCF00));
				// The dot has the same dp radius on which getMaxDistance bases the touch distance.
				canvas.drawCircle(position.x, position.y, NOTE_RADIUS_DP * density / scale, fillPaint);
			}
		}
		// Dimension text is drawn in pixels after this, so its size does not follow the wall
		// scale.
		canvas.restore();

		if (thumbNailDrawn && !thumbNailDrawing && appSettings != null) {
			// For PDF, text is 3.5 mm on the page at 1 : ratio; on screen it is 12 dp. Labels need
			// app settings for formatting.
			drawDimensions(canvas, length, height, top, bottom, pdfExport ? 3.5f * pdfConstantScaleRatio * scale : 12 * density);
		}
	}

	/**
	 * Writes the length under the side, the height beside it and the suspended spaces.
	 */
	private void drawDimensions(Canvas canvas, float length, float height, float top, float bottom, float textSize) {
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.BLACK);
		float left = translation.getWidth();
		float upper = translation.getHeight();
		// Centered under the side, one and a half text heights below its bottom edge.
		canvas.drawText(format(length), left + length * scale / 2, upper + height * scale + textSize * 1.5f, textPaint);
		canvas.save();
		// The canvas turns a quarter turn left around the anchor, so the height reads bottom to
		// top, one text height left of the side.
		canvas.rotate(-90, left - textSize, upper + height * scale / 2);
		canvas.drawText(format(height), left - textSize, upper + height * scale / 2, textPaint);
		canvas.restore();
		if (top > 0) {
			// Centered in the top suspended band; half a text height is added to the baseline to
			// center the glyphs vertically.
			canvas.drawText(format(top), left + length * scale / 2, upper + top * scale / 2 + textSize / 2, textPaint);
		}
		if (bottom > 0) {
			// Centered in the bottom suspended band, at height − bottom / 2 from the top.
			canvas.drawText(format(bottom), left + length * scale / 2, upper + (height - bottom / 2) * scale + textSize / 2, textPaint);
		}
	}

	private String format(double millimetres) {
		// Export settings apply only to PDF output; screen and JPEG use the app's own unit format.
		return appSettings.getFormattedUnitValue(millimetres, true, true, pdfExport ? exportSettings : null);
	}

	private static int objectColor(ObjectType type) {
		// Doors brown, windows light blue, every other object type yellow.
		switch (type) {
			case Door:
				return 0xFFB08D6F;
			case Window:
				return 0xFFA8D5F0;
			default:
				return 0xFFFFCF00;
		}
	}
}
