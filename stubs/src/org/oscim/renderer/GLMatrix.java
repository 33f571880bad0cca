// Stand-in for the map renderer (stubs/, see README): the renderer's 4x4 matrix, which the vtm
// library keeps in native code, here in plain Java over android.opengl.Matrix, so the headless
// map of org.oscim.android.MapView can compute its viewport. Column-major like OpenGL.
package org.oscim.renderer;

import android.opengl.Matrix;

public class GLMatrix {

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];
    private final float[] vec = new float[4];
    private final float[] out = new float[4];

    public GLMatrix() {
        setIdentity();
    }

    public void set(float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
    }

    public void get(float[] values) {
        System.arraycopy(m, 0, values, 0, 16);
    }

    public void copy(GLMatrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /**
     * Projects the point (x, y, z) of the first three values, dividing by w.
     */
    public void prj(float[] point) {
        project(point, 0, point, 0, point[2], true);
    }

    public void prj3D(float[] points, int offset, int length) {
        for (int i = 0; i < length; i++) {
            int at = offset + i * 3;
            project(points, at, points, at, points[at + 2], true);
        }
    }

    public void prj2D(float[] points, int offset, int length) {
        prj2D(points, offset, points, offset, length);
    }

    public void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int length) {
        for (int i = 0; i < length; i++) {
            project(src, srcOffset + i * 2, dst, dstOffset + i * 2, 0, false);
        }
    }

    private void project(float[] src, int srcAt, float[] dst, int dstAt, float z, boolean withZ) {
        vec[0] = src[srcAt];
        vec[1] = src[srcAt + 1];
        vec[2] = z;
        vec[3] = 1;
        Matrix.multiplyMV(out, 0, m, 0, vec, 0);
        dst[dstAt] = out[0] / out[3];
        dst[dstAt + 1] = out[1] / out[3];
        if (withZ) {
            dst[dstAt + 2] = out[2] / out[3];
        }
    }

    /**
     * this = this * rhs
     */
    public void multiplyRhs(GLMatrix rhs) {
        multiplyMM(this, rhs);
    }

    /**
     * this = lhs * this
     */
    public void multiplyLhs(GLMatrix lhs) {
        multiplyMM(lhs, this);
    }

    /**
     * this = lhs * rhs
     */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    public void transposeM(GLMatrix other) {
        Matrix.transposeM(tmp, 0, other.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    public void setRotation(float angle, float x, float y, float z) {
        Matrix.setRotateM(m, 0, angle, x, y, z);
    }

    public void setTranslation(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
    }

    public void setScale(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, x, y, z);
    }

    /**
     * Scale in x and y, then the translation.
     */
    public void setTransScale(float tx, float ty, float scale) {
        setScale(scale, scale, 1);
        m[12] = tx;
        m[13] = ty;
    }

    /**
     * Uploads the matrix to a shader; the stand-in renders nothing.
     */
    public void setAsUniform(int location) {
    }

    public void setValue(int position, float value) {
        m[position] = value;
    }

    /**
     * Pushes depth by a small step per delta, for drawing layers over each other.
     */
    public void addDepthOffset(int delta) {
        m[10] *= 1 + delta * -0.00001f;
    }

    public void setIdentity() {
        Matrix.setIdentityM(m, 0);
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] inv, int invOffset, float[] m, int mOffset) {
        return Matrix.invertM(inv, invOffset, m, mOffset);
    }

    public static void lookAt(float[] m, int offset, float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
                              float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(m, offset, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static void orthoM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(m, offset, left, right, bottom, top, near, far);
    }
}
