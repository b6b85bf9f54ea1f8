/*
 * Turns every pixel grey on the GPU through GPUImageFilter, with the library's pass-through vertex
 * shader.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Inkwell: black and white with a little more contrast.
 */
public class InkwellFilter extends GPUImageFilter {

    /**
     * Each pixel becomes its luma, weighted 0.299/0.587/0.114, stretched by 1.15 about 0.5 and
     * copied to all three channels; a luma of 0.3 gives 0.27.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = vec3((dot(c, vec3(0.299, 0.587, 0.114)) - 0.5) * 1.15 + 0.5);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public InkwellFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
