import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

/**
 * This jpo allows to move object that are currently in state REMOVED to a state PRIVATE
 * To perform the migration you need to 
 * 1. be a person with system privileges and have a valid context
 * 2. enter the following command:  execute program MigrateRemovedBO -method mxMain X (where X is the number of objects to migrate)
 * If X is not specified, the program will only indicate how many objects are not migrated 
 */

public class MigrateRemovedBO_mxJPO
{
	public MigrateRemovedBO_mxJPO(Context context, String[] args)	throws Exception {
	}
	 
	
	public void mxMain(Context context, String[] args) throws Exception
	{
	   int transactionINIT = 0;
     try
	  	{
	 	    //ensure that the person who executes has system privileges and a proper context
         String listOfPolicies = "VPLM_SMB_Definition,VPLM_SMB_Evaluation,VPLM_SMB_Resource,VPLM_SMB_Definition_Document";
	 	    String CTperson = MqlUtil.mqlCommand(context, "print person $1 select $2 dump;",new String[]{context.getUser(),"system"});
         if (CTperson.equalsIgnoreCase("FALSE")) 
	 	     {
		       System.out.println("   --> No migration performed: current user must have system privileges");
		       return ;
		     }
         
			//count number of objects to migrate	             			
	 		int tempCount = 0;
	 		int transactionDEC = 1000;
	 		int nbObjectsToMove=0;
	 		if (args != null && args.length > 0)
	 		{
	 			// A non-numeric argument throws and ends in the catch below without migrating
	 			// anything.
	 			nbObjectsToMove = Integer.parseInt(args[0]);
	 		}
	 		
			String newResultCount = MqlUtil.mqlCommand(context, "eval expression $1 on temp query bus $2 $3 $4 where $5",new String[]{"count true","*","*","*","policy matchlist '" + listOfPolicies + "' ',' && current == REMOVED"});
			tempCount = Integer.parseInt(newResultCount.trim());
	 			System.out.println("   --> " + newResultCount.trim() +" object(s) not migrated has/have been found");
	 			if (tempCount == 0) 
				 {
				   // The policy states are removed only when no object is left in REMOVED, here
				   // and after the loop.
				   MigratePoliciesRemovedState(context);
				   return ;
				 }
	 			
	 		// Zero, or no argument at all, only reports the count; negative values also skip the
	 		// loop and go to the final recount.
	 		if (nbObjectsToMove == 0) 
				 {
				   System.out.println("   --> No migration performed: provide number of objects to migrate"); 
				   return ;
				 }
				else
				{
					if (nbObjectsToMove <= tempCount)
					{
						System.out.println("   --> Begin migration for " + nbObjectsToMove + " object(s)");
					}
					else
					{
						System.out.println("   --> Begin migration for " + tempCount + " object(s)");
						// Never migrate more than exist: asking for 500 when 120 are found moves
						// 120.
						nbObjectsToMove = tempCount;
					}
				}
			
			
	 		 int transactionCount = 0;         
	         //Turn off all TRIGGERS
	         MqlUtil.mqlCommand(context, "trigger $1", new String[]{"off"});
		      // Set only once triggers are really off, so the finally block re-enables triggers
		      // only when this run disabled them.
		      transactionINIT = 1;  
		            	 		 		
	 	     while (nbObjectsToMove > 0)	 		   
	         {
	 			// Batches are capped at 1000 objects; for example, 2500 requested gives passes of
	 			// 1000, 1000 and 500.
	 			if (nbObjectsToMove > transactionDEC)  // transactionDEC = 1000
	 			{
	 				transactionCount = transactionDEC;
	 			}
	 			else if (nbObjectsToMove <= transactionDEC)
	 			{
	 				transactionCount = nbObjectsToMove;
	 			}
	 			// Each pass re-queries from scratch: objects already moved to PRIVATE no longer
	 			// match, so no offset is needed and the next batch starts with the still-REMOVED
	 			// ones.
	 			String listBO =MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 limit $5 select $6 dump $7",new String[]{"*","*","*", "policy matchlist '" + listOfPolicies + "' ',' && current == REMOVED",Integer.toString(transactionCount),"id","|"});
	 																		
	 			listBO = listBO.trim();
	 			String[] listBOinfo = listBO.split("\n");
	 			int nb=listBOinfo.length;
	 		 									
	 			for (int i=0; i<nb; i++)
	            {
	 				// each line is type|name|revision|id
	 				String[] busInfo = listBOinfo[i].trim().split("\\|");
	 				// The id is the fourth field; with select id and dump "|", each line is
	 				// type|name|revision|id.
	 				MqlUtil.mqlCommand(context, "modify bus $1 current $2",new String[]{busInfo[3],"PRIVATE"});
	 	            
	 		      }
	 		      // Subtracts what the query actually returned; if fewer rows than requested come
	 		      // back, the next pass asks for the rest, so the loop only ends once the
	 		      // requested number has been moved.
	 		      nbObjectsToMove -= nb;
	 		      System.out.println( "   --> Number of remaining object(s) to migrate for this transaction = " +nbObjectsToMove);
				}
	       //verify that remaining count = 0
				newResultCount = MqlUtil.mqlCommand(context, "eval expression $1 on temp query bus $2 $3 $4 where $5",new String[]{"count true","*","*","*","policy matchlist '" + listOfPolicies + "' ',' && current == REMOVED"});
				tempCount = Integer.parseInt(newResultCount.trim());
		 		System.out.println("   --> " + newResultCount.trim() +" remaining object(s) not migrated has/have been found");

				if (tempCount == 0) 
				 {
				   MigratePoliciesRemovedState(context);
				   return ;
				 }
	  		
	    }
		catch (Exception e)
		{
			// Errors are printed, not rethrown, so the caller never sees a failure; triggers are
			// still restored in finally.
			e.printStackTrace();
		}
		finally
		{
			//Reestablish TRIGGERS
			if (transactionINIT!=0) MqlUtil.mqlCommand(context, "trigger $1", new String[]{"on"});
		}
	}

	//Delete State REMOVED on given policies
	private void MigratePoliciesRemovedState(Context context)  throws Exception {
	try {
        String stateName = "REMOVED";
        String[] policyArray ={"VPLM_SMB_Definition","VPLM_SMB_Evaluation","VPLM_SMB_Resource","VPLM_SMB_Definition_Document"};	
        for (int i = 0; i < policyArray.length; i++){
	        // Dumps the state name when the policy still has REMOVED; otherwise it does not equal
	        // "REMOVED" and the policy is skipped.
	        String policyState = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", new String[] {policyArray[i],"state[" + stateName + "].name"});
	
	        if (policyState.equalsIgnoreCase(stateName)){
	        	System.out.println("   --> Migrating policy " + policyArray[i]);
	        	MqlUtil.mqlCommand(context, "modify policy $1 remove state $2", new String[] {policyArray[i],stateName});
	        }
    	}
		}  catch (Exception e){
			e.printStackTrace();
	}
}
}
