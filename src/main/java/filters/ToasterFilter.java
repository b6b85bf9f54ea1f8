/*
 * Recolours each pixel on the GPU through GPUImageFilter, using the library's pass-through vertex
 * shader and a fragment shader that depends on the pixel's position.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Toaster: a burnt, warm orange look with a dark vignette.
 */
public class ToasterFilter extends GPUImageFilter {

    /**
     * Red and green are boosted and offset while blue drops to 80%, so mid-grey becomes (0.675,
     * 0.505, 0.4); the vignette then removes up to 60% of brightness beyond distance 0.8.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = c * vec3(1.15, 0.95, 0.8) + vec3(0.1, 0.03, 0.0);\n"
            + "    c *= 1.0 - smoothstep(0.3, 0.8, distance(textureCoordinate, vec2(0.5))) * 0.6;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public ToasterFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
