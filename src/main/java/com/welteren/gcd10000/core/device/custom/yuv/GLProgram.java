/*
 * Draws one video frame at a time with OpenGL ES 2.0, using a single shader program that fills a
 * textured quad either from an RGB Bitmap (fragMode 1) or from three planar Y, U and V byte
 * textures that the fragment shader converts to RGB (fragMode 2). buildProgram compiles and links
 * the shaders, looks up attribute and uniform locations and creates texture names through
 * updateGenTexture, all on the thread holding the GL context. createBuffers must have filled the
 * vertex and texture-coordinate buffers before drawFrame runs. drawFrame then picks one of three
 * quads from curClipAction, uploads the frame's pixels and recomputes the model-view-projection
 * matrix only when isChange is set.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.opengl.GLUtils;
import android.util.Log;

import com.welteren.gcd10000.core.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class GLProgram {

    private int _program;
    /**
     * Moves each 2D corner by uMVPMatrix and passes its texture coordinate unchanged to the
     * fragment shader as tc.
     */
    private String vertexShaderCode ="uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "\t\tgl_Position = uMVPMatrix * vPosition;\n" +
            "\t\ttc = a_texCoord;\n}\n";

    /**
     * Mode 1 samples colorRGB directly; mode 2 uses the standard limited-range YUV to RGB
     * coefficients on the red channel of each plane, e.g. Y=235, U=V=128 gives (219/255)*1.164 ≈
     * 1.0 on every channel, which is white.
     */
    private  String fragmentShaderCode ="precision mediump float;\n" +
            "uniform   highp int       fragMode;\n" +
            "uniform   highp sampler2D colorRGB;\n" +
            "uniform sampler2D tex_y;\n" +
            "uniform sampler2D tex_u;\n" +
            "uniform sampler2D tex_v;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "\t \thighp vec4 pixelColor;\n" +
            "  \tif(fragMode == 1){ //CGImageRef->RGB565\n"+
            "        pixelColor = texture2D(colorRGB, tc);\n" +
            "    \t} else if(fragMode == 2){//Y-U-V\n" +
            "\t\t\tvec4 c = vec4((texture2D(tex_y, tc).r - 16./255.) * 1.164);\n" +
            "\t\t\tvec4 U = vec4(texture2D(tex_u, tc).r - 128./255.);\n" +
            "\t\t\tvec4 V = vec4(texture2D(tex_v, tc).r - 128./255.);\n" +
            "\t\t\tc += V * vec4(1.596, -0.813, 0, 0);\n" +
            "\t\t\tc += U * vec4(0, -0.392, 2.017, 0);\n" +
            "\t\t\tc.a = 1.0;\n" +
            "\t\t\tpixelColor = c;\n" +
            "\t\t}\n"+"" +
            "\t\tgl_FragColor = pixelColor;\n" +
            "}\n";

    /**
     * Four (x, y) corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    public static float squareVertices[] =
            {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,};

    /**
     * Right edge pushed out to x=2.3 while texture coordinates still span 0..1, so across x -1..1
     * only the left 2/3.3 ≈ 61% of the image is shown.
     */
    public static float squareVerticesRight[] =
            {-1.0f, -1.0f, 2.3f, -1.0f, -1.0f, 1.0f, 2.3f, 1.0f,};

    /**
     * Mirror of the right quad: the left edge sits at x=-2.3, so across x -1..1 only the right ≈
     * 61% of the image is shown.
     */
    public static float squareVerticesLeft[] =
            {-2.3f, -1.0f, 1.0f, -1.0f, -2.3f, 1.0f, 1.0f, 1.0f,};

    /**
     * Bottom corners get t=1 and top corners t=0, so the first uploaded row of pixels appears at
     * the top of the quad.
     */
    private static float coordVertices[] =
            {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,};

    /**
     * Direct native-order buffers handed to glVertexAttribPointer; the main quad is rebuilt on
     * each createBuffers call, the other three only once.
     */
    private ByteBuffer _vertice_buffer;
    private ByteBuffer _vertice_buffer_right;
    private ByteBuffer _vertice_buffer_left;
    private ByteBuffer _coord_buffer;

    /**
     * Stay -1 until buildProgram looks them up; GL also returns -1 for a name not active in the
     * linked program.
     */
    private int _positionHandle = -1;
    private int _coordHandle = -1;
    private int m_matrixHandle = -1;
    private int m_fragModeHandle = -1;
    private int m_colorRGBHandle = -1;

    private int _yhandle = -1;
    private int _uhandle = -1;
    private int _vhandle = -1;

    /**
     * -1 means no name yet, which makes updateGenTexture generate one; drawFrame also treats all
     * three being 0 as needing new names.
     */
    private int _ytid = -1;
    private int _utid = -1;
    private int _vtid = -1;

    private int _bmpTid = -1;
    private boolean isProgBuilt = false;
    /**
     * Size of the U and V planes, half the frame in each direction, e.g. a 641x480 frame gives
     * 320x240 by integer division.
     */
    private int myW, myH;

    /**
     * Subtracted from the 90 degree field of view, so a larger value narrows the view and enlarges
     * the picture; it is read only when isChange is set.
     */
    public float m_rate = 0;
    public float mMVPMatrix[] = new float[16];
    public float mModelMatrix[] = new float[16];
    public float mViewMatrix[] = new float[16];
    public float m_aProjectionMatrix[] = new float[16];

    /**
     * Model translation; x is applied negated.
     */
    public float transX = 0;
    public float transY = 0;
    private float m_ratio = 0;
    /**
     * Start at -1 so the first YUV frame always counts as a size change and sets the aspect ratio.
     */
    private int m_width = -1;
    private int m_height = -1;
    /**
     * When true, drawFrame recomputes the matrix once and clears it; curClipAction "right" or
     * "left" picks a cropped quad and any other value the full one.
     */
    public boolean isChange = false;
    public String curClipAction = "";
    /**
     * Last direction drawn while isChange was false, reused for frames drawn while the matrix is
     * being recomputed.
     */
    private String preClipAction = "";

    public  GLProgram(int mode)
    {

    }

    /**
     * Returns the compiled shader name, or 0 when creation or compilation fails, after logging the
     * info log and deleting the failed shader.
     */
    private int loadShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0)
        {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int compiled[] = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0)
            {
                Utils.LOGE("Could not compile shader " + shaderType);
                Utils.LOGE(GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Uploads the bitmap into texture tid on unit 0 with linear filtering and edge clamping; a
     * null or recycled bitmap leaves the texture as it was.
     */
    public void buildBmpTextures(int tid, Bitmap bmp)
    {
        if(bmp!=null&&!bmp.isRecycled())
        {
            GLES20.glDisable(GL10.GL_TEXTURE_2D);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tid);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // GLUtils picks the internal format and pixel type from the bitmap itself.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        }
    }

    /**
     * The program is created only while _program is 0 or less, so later calls reuse it but still
     * refresh every location; if linking failed, _program stays 0, the lookups log -1, and
     * drawFrame returns early.
     */
    public void buildProgram()
    {
        if (_program <= 0)
        {
            _program = createProgram(vertexShaderCode, fragmentShaderCode);
        }

        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        if (_positionHandle == -1)
        {
            Utils.LOGE("Could not get attribute location for vPosition");
        }
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        if (_coordHandle == -1)
        {
            Utils.LOGE("Could not get attribute location for a_texCoord");
        }

        m_matrixHandle = GLES20.glGetUniformLocation(_program, "uMVPMatrix");
        if (m_matrixHandle == -1)
        {
            Utils.LOGE("Could not get attrib location for uMVPMatrix");
        }

        m_fragModeHandle = GLES20.glGetUniformLocation(_program, "fragMode");
        if (m_fragModeHandle == -1)
        {
            Utils.LOGE("Could not get uniform location for m_fragModeHandle");
        }
        m_colorRGBHandle = GLES20.glGetUniformLocation(_program, "colorRGB");
        if (m_colorRGBHandle == -1)
        {
            Utils.LOGE("Could not get uniform location for m_colorRGBHandle");
        }
        _yhandle = GLES20.glGetUniformLocation(_program, "tex_y");
        if (_yhandle == -1)
        {
            Utils.LOGE("Could not get uniform location for tex_y");
        }
        _uhandle = GLES20.glGetUniformLocation(_program, "tex_u");
        if (_uhandle == -1)
        {
            Utils.LOGE("Could not get uniform location for tex_u");
        }
        _vhandle = GLES20.glGetUniformLocation(_program, "tex_v");
        if (_vhandle == -1)
        {
            Utils.LOGE("Could not get uniform location for tex_v");
        }

        // Set even when linking failed, so isProgramBuilt reports that this method ran rather than
        // that the program is usable.
        isProgBuilt = true;

        updateGenTexture();
    }

    /**
     * Uploads one plane as a single-channel LUMINANCE texture, one byte per texel, w by h;
     * textureid is a GL_TEXTUREn unit constant, not an index, and t is the texture name.
     */
    public void buildYuvTextures(int textureid, int t/*textureid*/, Buffer yuv, int w, int h)
    {
        GLES20.glDisable(GL10.GL_TEXTURE_2D);
        GLES20.glActiveTexture(textureid);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, t);
        // 纹理图像 此处传过来的h已经是 h_yuv  ,  w 也是 w_yuv
        GLES20.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuv);
        // 设置拉伸方式
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        //设置环绕方式
        //GL_TEXTURE_WRAP_S 相当于横向，GL_TEXTURE_WRAP_T 相当于纵向
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    /**
     * Clears color and depth to opaque black, the same clear drawFrame does before drawing.
     */
    public void clearAll() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Each float takes 4 bytes; the left, right and coordinate buffers are sized from vert.length
     * but filled from 8-element arrays, so vert needs at least 8 floats or put throws
     * BufferOverflowException.
     */
    public void createBuffers(float[] vert)
    {
        // 创建图形
        _vertice_buffer = ByteBuffer.allocateDirect(vert.length * 4);
        _vertice_buffer.order(ByteOrder.nativeOrder());
        _vertice_buffer.asFloatBuffer().put(vert);
        _vertice_buffer.position(0);

        if(_vertice_buffer_right==null)
        {
            // 创建向右切割的图形
            _vertice_buffer_right = ByteBuffer.allocateDirect(vert.length * 4);
            _vertice_buffer_right.order(ByteOrder.nativeOrder());
            _vertice_buffer_right.asFloatBuffer().put(squareVerticesRight);
            _vertice_buffer_right.position(0);
        }

        if(_vertice_buffer_left==null)
        {
            // 创建向左切割的图形
            _vertice_buffer_left = ByteBuffer.allocateDirect(vert.length * 4);
            _vertice_buffer_left.order(ByteOrder.nativeOrder());
            _vertice_buffer_left.asFloatBuffer().put(squareVerticesLeft);
            _vertice_buffer_left.position(0);
        }

        if(_coord_buffer == null)
        {
            // 创建纹理图形
            _coord_buffer = ByteBuffer.allocateDirect(coordVertices.length * 4);
            _coord_buffer.order(ByteOrder.nativeOrder());
            _coord_buffer.asFloatBuffer().put(coordVertices);
            _coord_buffer.position(0);
        }
    }

    /**
     * Links the two shaders into a program and returns its name, or 0 after logging and deleting
     * it when the link status is not GL_TRUE.
     */
    public int createProgram(String vertexSource, String fragmentSource)
    {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        int program = GLES20.glCreateProgram();
        if (program != 0)
        {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int linkStatus[] = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS,linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE)
            {
                Utils.LOGE("Could not link program: ");
                Utils.LOGE(GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Order per frame: clear, bind program, set vertex and texture-coordinate arrays, upload
     * textures, set uniforms, recompute the matrix if needed, draw, wait, disable arrays; nothing
     * is drawn until buildProgram has produced a program.
     */
    public void drawFrame(int mode, Bitmap bmp, Buffer[] yuvBuffer, int w, int h)
    {
        if (_program <= 0)
            return;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(_program);

        if(!isChange)// 矩阵没有发生变化 使用当前设置的方向 并记录下来
        {
            if("right".equals(curClipAction))
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer_right);
            else if("left".equals(curClipAction))
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer_left);
            else
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer);
            preClipAction = curClipAction;
        }
        else// 矩阵发生变化 沿用上一次的方向 这是为了防止画面闪烁；
        {
            // 上次的动画时右切 那么这次也是右切 不然可能出现一帧全屏的情况
            if("right".equals(preClipAction))
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer_right);
            else if("left".equals(preClipAction))
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer_left);
            else
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer);
        }

        GLES20.glEnableVertexAttribArray(_positionHandle);

        // Stride 2 * 4 bytes: two floats per vertex, packed.
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _coord_buffer);
        GLES20.glEnableVertexAttribArray(_coordHandle);

        if(yuvBuffer!=null)
        {
            // Resetting to -1 is what makes updateGenTexture generate new names, since it replaces
            // only negative ones.
            if(_ytid==0&&_utid==0&&_vtid==0)
            {
                _ytid = _utid = _vtid = -1;
                updateGenTexture();
            }

            // Example: 1280x720 sets myW=640, myH=360 and, being wider than tall, m_ratio=1;
            // 720x1280 sets m_ratio=1280/720 ≈ 1.78; a zero width leaves m_ratio at 0.
            if(m_width!=w||m_height!=h)
            {
                m_width = w;
                m_height = h;
                myW = m_width/2;
                myH = m_height/2;
                // 宽高比
                if(w>h)
                {
                    float rate = 0;
                    if(h>0)
                        rate = w/h;// 宽的压缩率
                    m_ratio = 1;
                }
                else
                {
                    float rate = 0;
                    if(w>0)
                        rate = (float)h/w;// 高的压缩率
                    m_ratio = rate;
                }
                isChange = true;
            }

            // Units 0, 1 and 2 match the sampler values set just below.
            buildYuvTextures(GLES20.GL_TEXTURE0, _ytid, yuvBuffer[0], w, h);
            buildYuvTextures(GLES20.GL_TEXTURE1, _utid, yuvBuffer[1], myW, myH);
            buildYuvTextures(GLES20.GL_TEXTURE2, _vtid, yuvBuffer[2], myW, myH);

            GLES20.glUniform1i(_yhandle, 0);
            GLES20.glUniform1i(_uhandle, 1);
            GLES20.glUniform1i(_vhandle, 2);
        }
        else
        {
            // With no YUV buffers, a texture is uploaded only for mode 1 with a bitmap; otherwise
            // the draw samples whatever textures are already bound.
            if(mode==1&&bmp!=null)
            {
                buildBmpTextures(_bmpTid, bmp);
                GLES20.glUniform1i(m_colorRGBHandle, 0);
            }
        }
        // Must be 1 for bitmap frames and 2 for YUV frames to select the matching shader branch.
        GLES20.glUniform1i(m_fragModeHandle, mode);

        if(isChange)
        {
            // Builds P*V*M: the model is translated by (-transX, transY), the eye sits at (0,0,1)
            // looking at the origin with +y up, and with m_rate 0 the 90 degree view at distance 1
            // spans y -1..1, exactly the quad's height.
            Matrix.setIdentityM(mModelMatrix, 0);
            Matrix.translateM(mModelMatrix, 0, -transX, transY, 0);
            Matrix.perspectiveM(m_aProjectionMatrix, 0, 90 - m_rate, m_ratio, 0.001f, 1000);
            Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1, 0.0f);
            Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            // Passes a copy of mMVPMatrix because multiplyMM's result must not overlap its inputs.
            Matrix.multiplyMM(mMVPMatrix, 0, m_aProjectionMatrix, 0, mMVPMatrix.clone(), 0);
            android.util.Log.e("test_monitor", "mMVPMatrix is change");
            isChange = false; // 变化了！之后的绘制就不需要重新计算矩阵了！
        }

        // 指定model_view_projection矩阵
        GLES20.glUniformMatrix4fv(m_matrixHandle, 1, false, mMVPMatrix, 0);

        // Four vertices as a strip make two triangles covering the quad; glFinish blocks until the
        // GPU has finished drawing.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();

        // Disabled so later draws with other state do not read these arrays.
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    /**
     * Generates a new name for each of the four texture fields that is negative and leaves fields
     * at 0 or above unchanged.
     */
    public void updateGenTexture()
    {
        int texes[] = null;
        if (_bmpTid < 0)
        {
            if (_bmpTid >= 0)
            {
                texes = new int[1];
                texes[0] = _bmpTid;
                GLES20.glDeleteTextures(1, texes, 0);
            }

            texes = new int[1];
            GLES20.glGenTextures(1, texes, 0);
            _bmpTid = texes[0];
        }

        if (_ytid < 0)
        {
            if (_ytid >= 0)
            {
                texes = new int[1];
                texes[0] = _ytid;
                GLES20.glDeleteTextures(1, texes, 0);
            }

            texes = new int[1];
            GLES20.glGenTextures(1, texes, 0);
            _ytid = texes[0];
        }

        if (_utid < 0)
        {
            if (_utid >= 0)
            {
                texes = new int[1];
                texes[0] = _utid;
                GLES20.glDeleteTextures(1, texes, 0);
            }

            texes = new int[1];
            GLES20.glGenTextures(1, texes, 0);
            _utid = texes[0];
        }

        if (_vtid < 0)
        {
            if (_vtid >= 0)
            {
                texes = new int[1];
                texes[0] = _vtid;
                GLES20.glDeleteTextures(1, texes, 0);
            }

            texes = new int[1];
            GLES20.glGenTextures(1, texes, 0);
            _vtid = texes[0];
        }
    }

    /**
     * True once buildProgram has run at least once, whether or not linking succeeded.
     */
    public boolean isProgramBuilt()
    {
        return isProgBuilt;
    }
}
