/*
 * Projects the vertices of a compass and a reticle onto the screen from a rotation matrix, then
 * draws those components. rotateView clears the two vertex batches and lets each component add its
 * points. It rewrites those points in place as pixel coordinates, using a perspective or
 * orthographic mapping chosen by the current display rotation. Under a shared lock it then calls
 * prepareDraw on each component and refreshes the derived orientation, and onDraw reads both under
 * the same lock. The size callbacks keep the aspect ratio, draw radius and perspective matrix
 * current.
 */
package com.dalsatec.tools.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.dalsatec.tools.compass.drawing.CompassComponent;
import com.dalsatec.tools.compass.drawing.DrawingComponent;
import com.dalsatec.tools.compass.drawing.ReticleComponent;
import com.dalsatec.tools.compass.math.Matrix4;
import com.dalsatec.tools.compass.math.Vector3;
import com.dalsatec.tools.compass.math.Vector4;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OverlayView extends View {

    /**
     * Because this is true, log() writes every message at error level.
     */
    private static final boolean FLAG_DEBUG = true;
    private static final String TAG = "OverlayView";

    /**
     * Shows at least one integer digit and exactly one decimal, for example 12.345 as 12.3
     * followed by a degree sign.
     */
    private static final DecimalFormat degreeFormat = new DecimalFormat("##0.0°");
    private static final DecimalFormat scaleFormat = new DecimalFormat("##0.0");

    /**
     * Held by onDraw and by the publishing step of rotateView, so a draw never runs while
     * prepareDraw or the orientation update is in progress.
     */
    private Object mPublishingLock = new Object();

    private Matrix4 mPerspectiveProjectionMatrix = new Matrix4();
    private Matrix4 mOrthographicProjectionMatrix = new Matrix4();
    private Matrix4 mModelViewMatrix = new Matrix4();

    /**
     * Width over height; it stays zero until onMeasure or onSizeChanged runs.
     */
    private float mViewAspectRatio;
    private OrientationCalculator mOrientationCalculator = new OrientationCalculatorImpl();

    // Filled by the orientation calculator in rotateView()
    public float[] mDerivedDeviceOrientation = new float[]{0.0f, 0.0f, 0.0f};

    /**
     * Half of the smaller view side, for example 540 for a 1080 x 1920 view.
     */
    private float mDrawRadius = 0.0f;

    private float mPerspectiveFOV = 60.0f;
    /**
     * Multiplies only the orthographic pixel coordinates; the perspective path ignores it.
     */
    private float mOrthographicScale = 1.0f;

    /**
     * Rebuilt on every rotateView call, and the vertices are then overwritten in place with screen
     * coordinates.
     */
    private ArrayList<Vector3> mPerspectiveVertexBatch = new ArrayList<Vector3>();
    private ArrayList<Vector3> mOrthographicVertexBatch = new ArrayList<Vector3>();

    private CompassComponent mCompassComponent = new CompassComponent();
    private ReticleComponent mReticleComponent = new ReticleComponent();

    private List<DrawingComponent> mDisplayList = new ArrayList<DrawingComponent>();

    /**
     * Read once in init, so a later change of display rotation is not seen by this view.
     */
    private int mDisplayRotation = Surface.ROTATION_0;

    /**
     * A reused scratch vector, so the per-vertex loops allocate nothing.
     */
    private Vector4 vTemp = new Vector4();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Chooses which batch the components add to in rotateView.
     */
    private boolean mPerspectiveProjection = true;

    public OverlayView(Context context) {
        super(context);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Takes effect on the next rotateView call.
     */
    public void setPerspectiveProjection(boolean perspectiveProjection) {
        mPerspectiveProjection = perspectiveProjection;
    }

    public void setOrthograhicScale(float orthographicScale) {
        mOrthographicScale = orthographicScale;
    }

    /**
     * The value is narrowed to float and the matrix is rebuilt at once with the current aspect
     * ratio.
     */
    public void setFOV(double fov) {
        mPerspectiveFOV = (float) fov;
        updatePerspectiveProjectionMatrix();
    }

    private void init() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mDisplayRotation = windowManager.getDefaultDisplay().getRotation();

        // The list order sets the draw order in onDraw, so the reticle is drawn over the compass.
        mDisplayList.add(mCompassComponent);
        mDisplayList.add(mReticleComponent);

        // This is used for drawing 2D screen plane stuff
        mOrthographicProjectionMatrix.setToOrtho2D(0, 0, 1, -1);
        // The aspect ratio is still zero here, so the near plane is 1.0; layout later replaces
        // this matrix through updatePerspectiveProjectionMatrix.
        mPerspectiveProjectionMatrix.setToProjection(1.0f - mViewAspectRatio, 1000.0f, mPerspectiveFOV, mViewAspectRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (mPublishingLock) {
            for (DrawingComponent component : mDisplayList) {
                // The third orientation value is negated and truncated toward zero, so 12.7
                // becomes -12.
                component.draw(canvas, mDrawRadius, (int) (-mDerivedDeviceOrientation[2]), canvas.getWidth(), canvas.getHeight(), mPaint, mPaint);
            }
        }
    }

    public void rotateView(Matrix4 matrix) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Both batches are cleared because addTo appends to them.
        mPerspectiveVertexBatch.clear();
        mOrthographicVertexBatch.clear();
        mCompassComponent.resetPoints();

        for (DrawingComponent component : mDisplayList) {
            component.addTo(mPerspectiveProjection ? mPerspectiveVertexBatch : mOrthographicVertexBatch);
        }

        // Resetting to identity stops transforms from piling up across calls; the result is
        // projection times the given matrix.
        mModelViewMatrix.idt();
        if (!mPerspectiveVertexBatch.isEmpty()) {
            mModelViewMatrix.mul(mPerspectiveProjectionMatrix).mul(matrix);

            switch (mDisplayRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    for (Vector3 vertex : mPerspectiveVertexBatch) {
                        // y and z are negated before the transform, and w is set to zero.
                        vTemp.set(vertex.x, -vertex.y, -vertex.z, 0.0f);
                        vTemp.mul(mModelViewMatrix);
                        // Maps the normalized x range of -1 to 1 onto 0 to width, so 0 lands at
                        // width / 2; y is flipped because screen y grows downward, so a normalized
                        // 1 maps to pixel 0.
                        vertex.x = ((vTemp.x / vTemp.w) + 1) * 0.5f * viewWidth;
                        vertex.y = viewHeight - (((vTemp.y / vTemp.w) + 1) * 0.5f * viewHeight);
                        vertex.z = vTemp.z;
                    }
                    break;

                // Upside down, both normalized axes are negated, which mirrors the points through
                // the view centre.
                case Surface.ROTATION_180:
                    for (Vector3 vertex : mPerspectiveVertexBatch) {
                        vTemp.set(vertex.x, -vertex.y, -vertex.z, 0.0f);
                        vTemp.mul(mModelViewMatrix);
                        vertex.x = ((-vTemp.x / vTemp.w) + 1) * 0.5f * (float) viewWidth;
                        vertex.y = (float) viewHeight - (((-vTemp.y / vTemp.w) + 1) * 0.5f * (float) viewHeight);
                        vertex.z = vTemp.z;
                    }
                    break;
            }
        }

        if (!mOrthographicVertexBatch.isEmpty()) {
            mModelViewMatrix.mul(mOrthographicProjectionMatrix).mul(matrix);

            switch (mDisplayRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    for (Vector3 vertex : mOrthographicVertexBatch) {
                        vTemp.set(vertex.x, -vertex.y, -vertex.z, 0.0f);
                        vTemp.mul(mModelViewMatrix);
                        // The scale uses half the width on both axes, which keeps a square area;
                        // with width 1080, height 1920, scale 1 and vTemp.x 0.5, x is 270 + 540 =
                        // 810.
                        vertex.x = ((vTemp.x * 0.5f * (float) viewWidth) * mOrthographicScale) + viewWidth / 2;
                        // The offset (height - width) / 2 centres that square vertically: with
                        // vTemp.y 0 in a 1080 x 1920 view, 540 + 420 = 960, which is half the
                        // height. The halving uses integer division.
                        vertex.y = ((vTemp.y * 0.5f * (float) viewWidth) * mOrthographicScale) + viewWidth / 2 + (viewHeight - viewWidth) / 2;
                        // Depth gets the same pixel scale so it stays comparable with x and y.
                        vertex.z = (vTemp.z * 0.5f * (float) viewWidth) * mOrthographicScale;
                    }
                    break;

                case Surface.ROTATION_180:
                    for (Vector3 vertex : mOrthographicVertexBatch) {
                        vTemp.set(vertex.x, -vertex.y, -vertex.z, 0.0f);
                        vTemp.mul(mModelViewMatrix);
                        vertex.x = ((-vTemp.x * 0.5f * (float) viewWidth) * mOrthographicScale) + viewWidth / 2;
                        vertex.y = ((-vTemp.y * 0.5f * (float) viewWidth) * mOrthographicScale) + viewWidth / 2 + (viewHeight - viewWidth) / 2;
                        vertex.z = (vTemp.z * 0.5f * (float) viewWidth) * mOrthographicScale;
                    }
                    break;
            }
        }

        // The drawn state is published under the lock that onDraw holds.
        synchronized (mPublishingLock) {
            for (DrawingComponent component : mDisplayList) {
                component.prepareDraw();
            }

            // Calculate the reported orientation
            mOrientationCalculator.getOrientation(matrix, mDisplayRotation, mDerivedDeviceOrientation);
        }

        // Schedules onDraw to show the new state.
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Float division; a height of zero gives an infinite ratio, or NaN when the width is also
        // zero.
        mViewAspectRatio = (float) w / h;
        mDrawRadius = 0.5f * (float) Math.min(w, h);
        updatePerspectiveProjectionMatrix();
        log("onSizeChanged(): " + w + " x " + h + " aspect: " + mViewAspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the measure mode is.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        mDrawRadius = 0.5f * (float) Math.min(getMeasuredWidth(), getMeasuredHeight());
        mViewAspectRatio = getMeasuredWidth() / (float)getMeasuredHeight();
        updatePerspectiveProjectionMatrix();
        log("onMeasure(): " + getMeasuredWidth() + " x " + getMeasuredHeight() + " aspect: " + mViewAspectRatio);
    }

    private void updatePerspectiveProjectionMatrix() {
        // Uses a near plane of 1 and a far plane of 1000, with the current field of view and
        // aspect ratio.
        mPerspectiveProjectionMatrix.setToProjection(1.0f, 1000.0f, mPerspectiveFOV, mViewAspectRatio);
    }

    private void log(String msg) {
        if (FLAG_DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
