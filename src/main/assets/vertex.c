// Vertex shader for LgOpenGL (GLSL ES 1.00, OpenGL ES 2.0).
// Draws the full-screen quad, rotated by Rotate (radians) and then scaled by Scale.
attribute vec4 aPosition;   // x, y, z from the vertex buffer (w defaults to 1.0)
attribute vec2 a_texCoord;  // v = 1 at the top edge of the quad

uniform float Rotate;       // rotation in radians
uniform vec2 Scale;         // aspect-fit scale for x and y
uniform vec2 ImgSize;       // image size in pixels (set by LgOpenGL; the scale is computed on the CPU)
uniform int ScaleFit;       // 1 when aspect fit is on (informational; Scale already reflects it)

varying vec2 v_texCoord;

void main()
{
    float c = cos(Rotate);
    float s = sin(Rotate);
    vec2 p = vec2(aPosition.x * c - aPosition.y * s,
                  aPosition.x * s + aPosition.y * c);
    p *= Scale;
    gl_Position = vec4(p, aPosition.z, 1.0);
    // Textures are uploaded with their first row (the top of the picture) at t = 0,
    // while the quad has v = 1 at the top, so flip v to show the picture upright.
    v_texCoord = vec2(a_texCoord.x, 1.0 - a_texCoord.y);
}
