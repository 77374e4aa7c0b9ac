/*
 * Static helpers that build and edit arrays of JointPreference for one motor system. The change
 * methods find an entry by joint name and replace it in place with a new JointPreference. The new
 * entry keeps the owner key and any overlay value that is not being changed, and the same array is
 * returned so calls can be chained.
 */
package prg.research.motor.weight;

import prg.innards.Key;
import prg.innards.provider.iFloatProvider;
import prg.research.motor.weight.HierarchyStatusMonitor.JointPreference;

public class WeightUtils {

	public static JointPreference[] jointPrefsFromNames(String[] names,Key msKey,float emotionalWeight,float lookatWeight) {
		JointPreference[] jps=new JointPreference[names.length];
		for (int i=0;i<jps.length;i++) {
			jps[i]=new JointPreference(names[i],msKey,emotionalWeight,lookatWeight);
		}
		return jps;
	}
	public static JointPreference[] changeLookatWeight(JointPreference[] jps,String name,float lookatWeight) {
		int index=getIndex(jps,name);
		// Example: for names {a,b}, changing b's lookat weight rebuilds only slot 1 and copies its
		// emotional overlay from the old entry.
		jps[index]=new JointPreference(name,jps[index].ownedBy(),jps[index].getAllowedEmotionalOverlay(),lookatWeight);
		return jps;
	}
	
	/**
	 * names and lookatWeights are paired by index, and a missing name throws partway through,
	 * after earlier slots have already been replaced.
	 */
	public static JointPreference[] changeLookatWeight(JointPreference[] jps,String[] names,float[] lookatWeights) {
		for (int i=0;i<names.length;i++) {
			int index=getIndex(jps,names[i]);
			jps[index]=new JointPreference(names[i],jps[index].ownedBy(),jps[index].getAllowedEmotionalOverlay(),lookatWeights[i]);			
		}
		return jps;
	}
	public static JointPreference[] setEmotionalProviderIfPresent(JointPreference[] jps,String name,iFloatProvider emotionalWeightProvider) {
		// Unlike the other editors, a joint not found in the array is skipped rather than treated
		// as an error.
		int index=getIndexSoft(jps,name);
		if (index!=-1) {
			jps[index]=new JointPreference(name,jps[index].ownedBy(),emotionalWeightProvider,jps[index].getAllowedLookatOverlay());
		}
		return jps;		
	}
	public static JointPreference[] changeEmotionalWeight(JointPreference[] jps,String name,float emotionalWeight) {		
		int index=getIndex(jps,name);
		jps[index]=new JointPreference(name,jps[index].ownedBy(),emotionalWeight,jps[index].getAllowedLookatOverlay());		
		return jps;
	}
	
	public static JointPreference[] changePrefs(JointPreference[] jps,String name,float emotionalWeight,float lookatWeight) {
		int index=getIndex(jps,name);
		jps[index]=new JointPreference(name,jps[index].ownedBy(),emotionalWeight,lookatWeight);			
		return jps;
	}
	
	public static int getIndexSoft(JointPreference[] jps,String name) {
		for (int i=0;i<jps.length;i++) {
			if (jps[i].getName().equals(name))
				return i;
		}
		return -1;
	}
	public static int getIndex(JointPreference[] jps,String name) {
		for (int i=0;i<jps.length;i++) {
			if (jps[i].getName().equals(name))
				return i;
		}
		// Reached only when no entry matches; getIndexSoft returns -1 in that case instead.
		throw new IllegalArgumentException("no JointPreference "+name+" in JointPreference[]");
	}
}
