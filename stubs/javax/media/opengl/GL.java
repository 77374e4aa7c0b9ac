/*
 * Compiles against JOGL 1's GL but declares fewer calls and constants; the GL from GLContext
 * answers every query below with zeros instead of driver state.
 */
package javax.media.opengl;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Stand-in for JOGL 1's javax.media.opengl.GL (the renderer is not rebuilt). It declares only the
 * GL 1.x calls and constants that the project's drawing code makes, with their OpenGL values.
 * Nothing here draws: GLCanvas hands out an implementation whose calls do nothing and answer 0,
 * false or null.
 */
public interface GL
{
  int GL_NO_ERROR=0;

  // primitives
  int GL_LINES=0x0001;
  int GL_TRIANGLES=0x0004;

  // buffers and state
  int GL_DEPTH_BUFFER_BIT=0x0100;
  int GL_COLOR_BUFFER_BIT=0x4000;
  int GL_LEQUAL=0x0203;
  int GL_SRC_ALPHA=0x0302;
  int GL_ONE_MINUS_SRC_ALPHA=0x0303;
  int GL_BACK=0x0405;
  int GL_CULL_FACE=0x0B44;
  int GL_DEPTH_TEST=0x0B71;
  int GL_BLEND=0x0BE2;
  int GL_VIEWPORT=0x0BA2;
  int GL_MODELVIEW_MATRIX=0x0BA6;
  int GL_PROJECTION_MATRIX=0x0BA7;

  // pixel store
  int GL_UNPACK_ALIGNMENT=0x0CF5;
  int GL_PACK_ROW_LENGTH=0x0D02;
  int GL_PACK_SKIP_ROWS=0x0D03;
  int GL_PACK_SKIP_PIXELS=0x0D04;
  int GL_PACK_ALIGNMENT=0x0D05;

  // types and formats
  int GL_UNSIGNED_BYTE=0x1401;
  int GL_UNSIGNED_SHORT=0x1403;
  int GL_UNSIGNED_INT=0x1405;
  int GL_FLOAT=0x1406;
  int GL_RGB=0x1907;
  int GL_RGBA=0x1908;
  int GL_LUMINANCE=0x1909;
  int GL_LUMINANCE_ALPHA=0x190A;
  int GL_BGR=0x80E0;
  int GL_BGRA=0x80E1;

  // matrices, selection
  int GL_MODELVIEW=0x1700;
  int GL_PROJECTION=0x1701;
  int GL_RENDER=0x1C00;
  int GL_SELECT=0x1C02;

  // textures
  int GL_TEXTURE_2D=0x0DE1;
  int GL_MODULATE=0x2100;
  int GL_TEXTURE_ENV_MODE=0x2200;
  int GL_TEXTURE_ENV=0x2300;
  int GL_NEAREST=0x2600;
  int GL_LINEAR=0x2601;
  int GL_TEXTURE_MAG_FILTER=0x2800;
  int GL_TEXTURE_MIN_FILTER=0x2801;
  int GL_TEXTURE_WRAP_S=0x2802;
  int GL_TEXTURE_WRAP_T=0x2803;
  int GL_CLAMP_TO_EDGE=0x812F;
  int GL_TEXTURE_RECTANGLE_ARB=0x84F5;

  // client arrays
  int GL_VERTEX_ARRAY=0x8074;
  int GL_NORMAL_ARRAY=0x8075;
  int GL_COLOR_ARRAY=0x8076;
  int GL_TEXTURE_COORD_ARRAY=0x8078;

  // ARB vertex programs
  int GL_VERTEX_PROGRAM_ARB=0x8620;
  int GL_PROGRAM_FORMAT_ASCII_ARB=0x8875;

  int glGetError();

  void glEnable(int cap);

  void glDisable(int cap);

  void glFlush();

  void glViewport(int x,int y,int width,int height);

  void glClearColor(float red,float green,float blue,float alpha);

  void glClear(int mask);

  void glDepthFunc(int func);

  void glBlendFunc(int sfactor,int dfactor);

  void glCullFace(int mode);

  void glLineWidth(float width);

  void glGetIntegerv(int pname,IntBuffer params);

  void glGetDoublev(int pname,DoubleBuffer params);

  void glMatrixMode(int mode);

  void glLoadIdentity();

  void glPushMatrix();

  void glPopMatrix();

  void glLoadMatrixd(double[] m,int offset);

  void glMultMatrixd(double[] m,int offset);

  void glMultMatrixf(float[] m,int offset);

  void glMultMatrixf(FloatBuffer m);

  int glGenLists(int range);

  void glNewList(int list,int mode);

  void glEndList();

  void glCallList(int list);

  void glLightfv(int light,int pname,FloatBuffer params);

  void glLightf(int light,int pname,float param);

  void glSelectBuffer(int size,IntBuffer buffer);

  /**
   * Answers 0 here, so leaving GL_SELECT reports no hits, unlike real OpenGL, which returns the
   * hit count.
   */
  int glRenderMode(int mode);

  void glInitNames();

  void glPushName(int name);

  void glLoadName(int name);

  void glBegin(int mode);

  void glEnd();

  void glColor4f(float red,float green,float blue,float alpha);

  void glVertex3f(float x,float y,float z);

  void glEnableClientState(int array);

  void glDisableClientState(int array);

  void glVertexPointer(int size,int type,int stride,Buffer pointer);

  void glNormalPointer(int type,int stride,Buffer pointer);

  void glColorPointer(int size,int type,int stride,Buffer pointer);

  void glTexCoordPointer(int size,int type,int stride,Buffer pointer);

  void glDrawElements(int mode,int count,int type,Buffer indices);

  void glPixelStorei(int pname,int param);

  void glReadPixels(int x,int y,int width,int height,int format,int type,Buffer pixels);

  void glWindowPos2i(int x,int y);

  void glDrawPixels(int width,int height,int format,int type,Buffer pixels);

  void glGenTextures(int n,int[] textures,int offset);

  void glBindTexture(int target,int texture);

  void glTexParameteri(int target,int pname,int param);

  void glTexEnvi(int target,int pname,int param);

  void glTexImage2D(int target,int level,int internalFormat,int width,int height,int border,int format,
      int type,Buffer pixels);

  void glTexSubImage2D(int target,int level,int xoffset,int yoffset,int width,int height,int format,int type,
      Buffer pixels);

  void glGenProgramsARB(int n,int[] programs,int offset);

  void glBindProgramARB(int target,int program);

  void glProgramStringARB(int target,int format,int len,String string);

  void glProgramLocalParameter4fARB(int target,int index,float x,float y,float z,float w);
}
