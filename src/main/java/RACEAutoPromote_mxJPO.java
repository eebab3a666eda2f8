/*
 * Turns auto-promotion on or off, either for the first minor revision or for the next minor
 * revisions. Each public method passes a feature name and a "First" or "Next" selector to
 * ApplyFeature. ApplyFeature loads the matching parameter class by reflection, creates an
 * instance, calls SetValue with the feature and prints the outcome.
 */
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;

public class RACEAutoPromote_mxJPO {

	public RACEAutoPromote_mxJPO(Context context, String[] args) throws Exception {}

	public void EnableMajorVersion(Context MyContext, String args[]) {
		ApplyFeature(MyContext, "EnableAutoPromoteFirstMinorRevAbility", "First");
	}
	
	public void DisableMajorVersion(Context MyContext, String args[]) {
		ApplyFeature(MyContext, "DisableAutoPromoteFirstMinorRevAbility", "First");
	}
	
	public void EnableMinorVersion(Context MyContext, String args[]) {
		ApplyFeature(MyContext, "EnableAutoPromoteNextMinorRevAbility", "Next");
    }
	
    public void DisableMinorVersion(Context MyContext, String args[]) {
    	ApplyFeature(MyContext, "DisableAutoPromoteNextMinorRevAbility", "Next");
    }

    private void ApplyFeature(Context MyContext, String feature, String rev) {
        try {
        	String className = "";
        	
        	// Only the selector picks the class, and the feature string goes unchanged to
        	// SetValue, so enable and disable share one class per revision kind.
        	if (rev.equalsIgnoreCase("First"))
        		className = "com.matrixone.vplm.autopromote.impl.TeamEngineeringParameter_AutoPromoteFirstMinorRev";
        	else if (rev.equalsIgnoreCase("Next"))
        		className = "com.matrixone.vplm.autopromote.impl.TeamEngineeringParameter_AutoPromoteNextMinorRev";

        	Class singleton   = Class.forName(className);
    		ITeamEngineeringParameter iteFactory = (ITeamEngineeringParameter)singleton.newInstance(); 
    		int result = iteFactory.SetValue(MyContext, feature);
    		
			// A SetValue result of 0 counts as success, and any other value is reported as
			// failure.
			if (result != 0)
				System.out.println("   --> failed.");
			else
				System.out.println("   --> successful.");
		}
		catch (Exception e) {
			e.printStackTrace();
	    }
	}
}
