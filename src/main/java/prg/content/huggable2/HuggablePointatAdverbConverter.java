/*
 * Turns a 3D world point into nine blend weights on a 3x3 grid of pointing poses. The point is
 * moved into faceRoot's local frame, its horizontal and vertical angles from the local z axis are
 * scaled so that one sixth of pi maps to 1 and clamped to [-1, 1], and the four grid cells around
 * that position share a bilinear split that sums to 1.
 */
package prg.content.huggable2;

import prg.innards.Key;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.research.creature.posegraph.general.adverbconverter.BaseAdverbConverter;

public class HuggablePointatAdverbConverter extends BaseAdverbConverter
{
	private static final long serialVersionUID = 2096751065946302156L;

	private Base.iTransform faceRoot;

	public HuggablePointatAdverbConverter(String name, Key[] read, Key write, Base.iTransform faceRoot)
	{
		super(name, read, write);
		this.faceRoot = faceRoot;
	}
	
	@Override
	public void convert(Vec in, Vec out)
	{
		Vec3 from3 = new Vec3(in);
		Vec3 lookAtTargetPtLocal = new Vec3();
		faceRoot.transformPtWorldToLocal(from3, lookAtTargetPtLocal);
		Vec2 x = new Vec2(0, 1);
		// The left/right angle uses the x-z plane and the up/down angle the y-z plane, each
		// measured from (0, 1), which is local z.
		Vec2 lr = new Vec2(lookAtTargetPtLocal.getX(), lookAtTargetPtLocal.getZ());
		Vec2 ud = new Vec2(lookAtTargetPtLocal.getY(), lookAtTargetPtLocal.getZ());
		float radLR = (float) -x.signedAngleBetween(lr);
		float radUD = (float) -x.signedAngleBetween(ud);
		
		radLR = (float) (radLR / (Math.PI / 6));
		radUD = (float) (radUD / (Math.PI / 6));
		
		// Clamp the values between -1 and 1
		radLR = HuggableUtils.clamp(radLR, -1, 1);
		radUD = HuggableUtils.clamp(radUD, -1, 1);
		
		// Only four cells get set below, so the other five must be cleared here.
		for(int i = 0; i < out.size(); i++)
			out.set(i, 0.0f);
		
		// pick the quadrant of the 3x3 output grid and bilinearly weight its four corners
		int ul, ur, bl, br;
		float normX, normY;
		
		if(radLR >= 0)
		{
			if(radUD >= 0)
			{
				// Straight ahead gives radLR = radUD = 0, normX = normY = 0, so all weight goes to
				// bl, cell 4, the centre.
				ul = 1; ur = 2; bl = 4; br = 5;
				normX = radLR;
				normY = radUD;
			}
			else // radUD < 0
			{
				// For radLR = 0.5, radUD = -0.5: normX = 0.5, normY = 0.5, and cells 4, 5, 7, 8
				// each get 0.25; radUD = -1 gives normY = 0 and moves weight to row 6-8.
				ul = 4; ur = 5; bl = 7; br = 8;
				normX = radLR;
				normY = 1 + radUD;
			}
		}
		else // radLR < 0
		{
			if(radUD >= 0)
			{
				ul = 0; ur = 1; bl = 3; br = 4;
				normX = 1 + radLR;
				normY = radUD;
			}
			else // radUD < 0
			{
				ul = 3; ur = 4; bl = 6; br = 7;
				normX = 1 + radLR;
				normY = 1 + radUD;
			}
		}
		
		out.set(ur, normX * normY);
		out.set(br, normX * (1 - normY));
		out.set(bl, (1 - normX) * (1 - normY));
		out.set(ul, (1 - normX) * normY);
	}

	@Override
	public int getInputSize() { return 3; }
	@Override
	public int getOutputSize() { return 9; }
}
