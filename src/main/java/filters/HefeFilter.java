/*
 * Recolours each pixel on the GPU through GPUImageFilter, using the library's pass-through vertex
 * shader and a fragment shader that depends on the pixel's position.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Hefe: high contrast, warm and saturated, with a vignette.
 */
public class HefeFilter extends GPUImageFilter {

    /**
     * Contrast 1.3 about mid-grey comes first (0.7 becomes 0.76), then a mix factor of 1.2 pushes
     * each channel away from its luma, then red is warmed and blue cut; the vignette darkens
     * corners by up to half beyond distance 0.8.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = (c - 0.5) * 1.3 + 0.5;\n"
            + "    c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, 1.2) * vec3(1.08, 1.0, 0.88);\n"
            + "    c *= 1.0 - smoothstep(0.35, 0.8, distance(textureCoordinate, vec2(0.5))) * 0.5;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public HefeFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
