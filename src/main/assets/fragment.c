// Fragment shader for LgOpenGL (GLSL ES 1.00, OpenGL ES 2.0).
// TextureMode 1: RGB bitmap in TextureRGB.
// TextureMode 2: planar YUV 4:2:0 in three luminance textures TextureY, TextureU, TextureV,
//                converted to RGB with BT.601 (video range, Y 16..235, UV 16..240).
precision mediump float;

uniform int TextureMode;
uniform sampler2D TextureRGB;
uniform sampler2D TextureY;
uniform sampler2D TextureU;
uniform sampler2D TextureV;

varying vec2 v_texCoord;

void main()
{
    if (TextureMode == 2) {
        float y = 1.164 * (texture2D(TextureY, v_texCoord).r - 0.0625);
        float u = texture2D(TextureU, v_texCoord).r - 0.5;
        float v = texture2D(TextureV, v_texCoord).r - 0.5;
        vec3 rgb = vec3(y + 1.596 * v,
                        y - 0.391 * u - 0.813 * v,
                        y + 2.018 * u);
        gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), 1.0);
    } else {
        gl_FragColor = texture2D(TextureRGB, v_texCoord);
    }
}
