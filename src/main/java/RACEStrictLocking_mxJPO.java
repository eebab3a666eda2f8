/*
 * Switches strict locking on or off: Enable and Disable each pass a feature name to ApplyFeature,
 * which loads one fixed parameter class by reflection, instantiates it, calls SetValue and prints
 * the outcome.
 */
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;

public class RACEStrictLocking_mxJPO {

	public RACEStrictLocking_mxJPO(Context context, String[] args) throws Exception {}

	public void Enable(Context MyContext, String args[]) {
		ApplyFeature(MyContext, "EnableStrictLockingAbility");
	}
	
	public void Disable(Context MyContext, String args[]) {
		ApplyFeature(MyContext, "DisableStrictLockingAbility");
	}
	    
    private void ApplyFeature(Context MyContext, String feature) {
        try {
        	String className = "com.matrixone.vplm.strictlocking.impl.TeamEngineeringParameter_StrictLockingOnDefinition";

        	Class singleton   = Class.forName(className);
    		ITeamEngineeringParameter iteFactory = (ITeamEngineeringParameter)singleton.newInstance(); 
    		int result = iteFactory.SetValue(MyContext, feature);
    		
			// Only a result of 0 is reported as success.
			if (result != 0)
				System.out.println("   --> failed.");
			else
				System.out.println("   --> successful.");
		}
		catch (Exception e) {
			// Any exception is printed here and not rethrown, so callers never see a failure.
			e.printStackTrace();
	    }
	}
}
