/*
 * Scene element that turns on fixed-function lighting during the pre-render pass and loads
 * GL_LIGHT0 from the position and colours held in its fields.
 */
package prg.interfaces.software.android.graphics;

import javax.microedition.khronos.opengles.GL10;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.math.linalg.Vec3;

/**
 * Sets up GL_LIGHT0 with a position and ambient, diffuse and specular colours.
 *
 */
public class AndroidGLLight extends BasicUtilities.OnePassListElement implements Base.iSceneListElement
{
    float x,y,z;
    float ambientR,ambientB,ambientG,ambientA;
    float  diffuseR,diffuseB,diffuseG,diffuseA;
    float specularR,specularB,specularG,specularA;
    
    public AndroidGLLight(String name)
    {
            // Both passes are pre-render. The defaults give a light at (50, 100, 200) with grey
            // ambient and diffuse colours and black specular, which means no highlights.
            super(name,Base.pass_preRender,Base.pass_preRender);
            
            setPosition(new Vec3(50,100,200));
            setAmbient(.5f,.5f , .5f, 1);
            setDiffuse(.8f,.8f,.8f, 1);
            setSpecular(0,0,0,1);
    }
    
    public void setPosition(Vec3 position)
    {
            x = position.x();
            y = position.y();
            z = position.z();
    }
    
    public void setAmbient(float r, float g, float b, float a)
    {
            ambientR=r;
            ambientG=g;
            ambientB=b;
            ambientA=a;
    }
    
    public void setDiffuse(float r, float g, float b, float a)
    {
            diffuseR=r;
            diffuseG=g;
            diffuseB=b;
            diffuseA=a;
    }
    
    public void setSpecular(float r, float g, float b, float a)
    {
            specularR=r;
            specularG=g;
            specularB=b;
            specularA=a;
    }
    
    @Override
    public void performPass()
    {
    	GL10 gl = AndroidGLController.getGL();
            pre();			//set up any inBlock settings
            
            gl.glEnable(GL10.GL_LIGHTING);
            // With GL_COLOR_MATERIAL on, the current vertex colour feeds the material, so coloured
            // geometry keeps its colour under the light.
            gl.glEnable(GL10.GL_COLOR_MATERIAL);
            
            // A fourth component of 1 makes this a positional light, not a directional one. GL
            // transforms the position by the modelview matrix in effect at this call, so where
            // this element sits in the scene list decides which transform applies.
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {x,y,z,1}, 0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] {ambientR, ambientG, ambientB, ambientA} , 0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] {diffuseR, diffuseG, diffuseB, diffuseA}, 0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, new float[] {specularR, specularG, specularB, specularA}, 0);
            gl.glEnable(GL10.GL_LIGHT0);
            post();			//tidy up
    }
}
