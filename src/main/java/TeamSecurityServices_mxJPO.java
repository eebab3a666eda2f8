import com.dassault_systemes.enovia.versioning.factory.VersioningFactory;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningAncestor;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;
import com.dassault_systemes.plmsolution.SolutionServices;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.db.TransactionParameters;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamSecurityServices_mxJPO
{
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamSecurityServices_mxJPO.class);
	/**
	 * Single-element array holding an empty string, added once for each expected result array when
	 * a list-returning method fails, so callers see one blank entry rather than an empty array.
	 * The same instance is shared by every such failed result and must not be written to.
	 */
	private static final String[] _empty_arr = {""};
	/**
	 * User name compared, ignoring case, with context.getUser() so that this user skips the
	 * controls; it is used together with the person system flag check.
	 */
	public static final String STR_USER_UA = "User Agent";
	public static final String STR_USER_SYS = "system";
	/**
	 * Values of the kind-of-owner argument of the ownership-change checks, always compared
	 * ignoring case; "project" is the collaborative space dimension, "organization" and "owner"
	 * the other two.
	 */
	public static final String STR_KINDOFOWNER_PRJ = "project";
	public static final String STR_KINDOFOWNER_ORG = "organization";
	public static final String STR_KINDOFOWNER_OWN = "owner";
	/**
	 * Policy name; the auto-lock methods also accept VPLM_SMB_Definition_Document, while the
	 * mandatory-representation tracking only handles 3DShape objects under this policy.
	 */
	public static final String SUPPORTED_3DSHAPE_POLICY = "VPLM_SMB_Definition";
	/**
	 * Type for which the isMandatory attribute matters: only such objects are tracked when
	 * revised, and mandatory ones are exempt from the maturity revision check.
	 */
	public static final String SUPPORTED_ISMAND_TYPE = "3DShape";
	
	/**
	 * Holds no per-instance state, so construction does nothing; all state lives in the context,
	 * the transaction data or MQL environment variables.
	 */
	public TeamSecurityServices_mxJPO (Context context, String[] args)
			throws Exception
	{   }

	/**
	 * Dispatches by reflection: args[0] names a public method taking (Context, String[]) and the
	 * remaining arguments are passed on with the name removed, e.g.
	 * {"CheckChangePOV","id","owner"} calls CheckChangePOV(context, {"id","owner"}). Private
	 * helpers and public overloads with other parameter lists cannot be reached this way.
	 */
	public int mxMain(Context context, String[] args) throws Exception {
		int nReturn = 0;
		Method f = null;
		// Get the method from the first arg passed in by the caller
		f = this.getClass().getMethod(args[0], new Class [] {matrix.db.Context.class, String[].class});
		if (null == f) {
			nReturn = 1;
		} else {
			// Remove the method name from the args array ...
			String[] methodargs = new String[args.length - 1];
			for (int i = 0; i < methodargs.length; i++) {
				methodargs[i] = args[i+1];
			}
			// ... and pass it when we exec the "real" method
			nReturn = Objects.hashCode(f.invoke(this, new Object[] { context, methodargs }));
		}
		return nReturn;
	}

	// Evaluates the given access on a minor revision of the aggregating reference of the representation
	public String HasAccessFromAggregatingRef(Context context , String[] args) throws Exception 
	{
		// args[0] is the object, args[1] the filter placed inside minorrevisions[...] and args[2]
		// the access name; both are inserted verbatim into the expression. The trimmed MQL answer
		// is returned as is, or "error" when MQL fails.
		try {
			// Build and execute the MQL command for eval expression
			String mqlcmd = "eval expression $1 on bus $2";
			// Path of the expression: from the best-so-far version of the object's major revision,
			// up the VPMRepInstance relationship to its aggregating object, then to that object's
			// minor revisions selected by args[1], and finally the access flag of their current
			// state.
			String expr = "majorid.bestsofar.to[VPMRepInstance].from.minorrevisions["
				+ args[1] + "].current.access[" + args[2] + "] == TRUE";			
			return MqlUtil.mqlCommand(context, mqlcmd, expr, args[0]).trim();
		} 
		catch (MatrixException e) {
			_log.catching(e);
			return "error";
		}
	}
		
	/**
	 * Records the physicalid of a newly created copy, identified by args type, name and revision,
	 * in the transaction data so that RejectMajorRevisionOnExistingMaturityContent, later in the
	 * same transaction, leaves that copy out of its search; it must therefore run before that
	 * check. User Agent and system users skip it, and missing arguments or MQL errors are only
	 * logged, so the copy is never blocked here.
	 */
	public void AddTransactionParameterOnClone(Context context, String[] args) throws Exception 
	{
		try {	
			// return directly if the login user had checkin credentials
			if (isUserAgentOrSystem(context)) {
				return;
			}
			
			// check number of arguments
			if (args == null || args.length < 3) {
	     		// Checked after the system-user exit, so those users pass even without arguments;
	     		// for others a short argument list raises an error that the catch below only logs.
	     		throw new MatrixException("ERROR: Illegal Argument");
	     	}
	     	
			String type = args[0];
			String name = args[1];
			String revision = args[2];

			// display some log info
			_log.debug("AddTransactionParameterOnClone - Type     = {}", type);
			_log.debug("AddTransactionParameterOnClone - NewName  = {}", name);
			_log.debug("AddTransactionParameterOnClone - NewRev   = {}", revision);
			
			TransactionParameters trxParam =
				context.getTransactionParams();
			// the tranx params should exist
			if (null != trxParam) {
				// Resolving by type, name and revision requires the copy to exist already when
				// this runs; the dump returns only its physicalid.
				String newId = MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump", 
						type, name, revision, "physicalid").trim();
				// The key includes the type, so copies of different types made in one transaction
				// do not overwrite each other's entry.
				trxParam.setData(
						context, 
						"RejectMajorRevisionOnExistingMaturityContent_" + type + "_NewId", 
						newId);
				_log.debug("AddTransactionParameterOnClone - NewId    = {}", newId);
				_log.debug("AddTransactionParameterOnClone - SetData on TransactionParameters is done.");
			}
		}
		catch (MatrixException e) {
			_log.catching(e);
		}
	}
	
	public void AddIAOnIsMandatoryRep(Context context, String[] args) throws Exception 
	{
		// When an object's ownership moves into a Workspace Vault, finds its mandatory
		// representation and adds on that representation an access entry keyed
		// 3DS_BASELINE_INTERNAL with read, checkout and show, referencing the object. args are the
		// object id, the kind of change and the new parent id. The representation is taken from a
		// direct child marked V_isMandatory, or else from transaction data written by
		// CatchNewRevisionOf3DPart; errors are printed and the operation continues.
		try {	
			// check number of arguments
			if (args == null || args.length < 3) {
	     		throw new MatrixException("ERROR: Illegal Argument");
	     	}

			String objId = args[0];
			String ownType = args[1];
			String newParent = args[2];

			// display some log info
			_log.debug("AddIAOnIsMandatoryRep - ObjId     = {}", objId);
			_log.debug("AddIAOnIsMandatoryRep - OwnType   = {}", ownType);
			_log.debug("AddIAOnIsMandatoryRep - NewParent = {}", newParent);
			
			// Ownership impacted and new parent not empty
			if (!"OWNERSHIP".equals(ownType) || "".equals(newParent)) {
				return;
			}

			// New parent is a workspace vault
			String strCommand = "print bus $1 select $2 dump";
			// The type.kindof selectable dumps TRUE when the parent's type derives from Workspace
			// Vault; any other answer, FALSE included, ends the method.
			String expected = "type.kindof[Workspace Vault]";
			String isExpectedType = MqlUtil.mqlCommand(context, strCommand, newParent, expected).trim();
			_log.debug("AddIAOnIsMandatoryRep - isExpectedType = {}", isExpectedType);
			if (!"TRUE".equals(isExpectedType)) {
				return;
			}
			
			String repPhysId = "";
			
			// Look for a mandatory representation directly under the business object
			strCommand = "expand bus $1 recurse to 1 from select bus $2 where $3 dump $4";
			// Expands one level from the object, keeping only children whose isMandatory attribute
			// is TRUE, with each row dumped comma-separated.
			String bWhere = "attribute[LPAbstractRepReference.V_isMandatory].value == TRUE";
			String bSelect = "physicalid";
			String delim = ",";
			String strResult = MqlUtil.mqlCommand(context, strCommand, objId, bSelect, bWhere, delim);
			String[] ExpRes = strResult.split("\\n");
			_log.debug("AddIAOnIsMandatoryRep - ExpRes.length = {}", ExpRes.length);
			// Only a single matching child is used: its row has seven comma-separated fields with
			// the selected physicalid last. No match gives empty output, which splits into one
			// blank row of one field, and several matches give several rows; both leave the id
			// empty.
			if (ExpRes.length == 1) {
				_log.debug("AddIAOnIsMandatoryRep - ExpRes[0].trim() = |{}|", ExpRes[0].trim());
				String [] RowContent = ExpRes[0].trim().split(delim);
				_log.debug("AddIAOnIsMandatoryRep - RowContent.length = {}", RowContent.length);
				if (RowContent.length == 7) {
					repPhysId = RowContent[6];
				}
			}
			
			// No mandatory child found: fall back to what CatchNewRevisionOf3DPart stored in this
			// transaction, trying each major id of this object as the key suffix until one gives a
			// value.
			if (null == repPhysId || "".equals(repPhysId)) {
				_log.debug("AddIAOnIsMandatoryRep - Check on TP...");
				
				strCommand = "print bus $1 select $2 dump";
				// majorids is dumped comma-separated, one id per major revision of the object.
				String[] majorIds = MqlUtil.mqlCommand(context, strCommand, objId, "majorids").trim().split(",");
				
				// Check internal variable present in the tranx params
				TransactionParameters trxParam = context.getTransactionParams();
				if (null != trxParam) {
					Map<String, String> data = trxParam.getData();
					if (null != data) {						
						String key = "";
						// The loop ends at the first key holding a non-empty value; an absent key
						// sets repPhysId to null, which the loop condition and the test below
						// treat like empty.
						for (int i = 0; i < majorIds.length && (null == repPhysId || "".equals(repPhysId)); i++) {
							key = "3DS_BASELINE_INTERNAL_CatchNewRevisionOf3DPart_" + majorIds[i];
							repPhysId = data.get(key);
							_log.debug("AddIAOnIsMandatoryRep - {} = {}", key, repPhysId);
						}
					}
				}
			}
			
			_log.debug("AddIAOnIsMandatoryRep - RepPhysId = {}", repPhysId);
			// A null or empty id means no representation was found and nothing is granted.
			if (null != repPhysId && !"".equals(repPhysId)) {
				// add read, checkout and show IA to current cloned object
				strCommand = "mod bus $1 add access bus $2 for $3 as $4, $5, $6";
				MqlUtil.mqlCommand(context, strCommand, repPhysId, objId, "3DS_BASELINE_INTERNAL", "read", "checkout", "show");
			}   
		}
		catch (MatrixException e) 
		{
			e.printStackTrace(System.out);
		}
	}
	
	public void CatchNewRevisionOf3DPart(Context context, String[] args) throws Exception 
	{
		// For a mandatory 3DShape under the supported policy that is aggregated by a parent, finds
		// a major revision of the shape lying outside its current evolution branch and stores its
		// physicalid in the transaction data, keyed by the parent's physicalid, for
		// AddIAOnIsMandatoryRep to read later in the same transaction. args are the object id and
		// its type; any other object leaves the data untouched.
		try {
			String objId = args[0];
			String type = args[1];

			// display some log info
			_log.debug("CatchNewRevisionOf3DPart - ObjId     = {}", objId);
			_log.debug("CatchNewRevisionOf3DPart - ObjType   = {}", type);
			
			// Nothing to do if not a 3D Shape
			if (!SUPPORTED_ISMAND_TYPE.equals(type)) {
				return;
			}

			// Get some infos to control
			String strCommand = "print bus $1 select $2 $3 $4 $5 dump";
			// Four values are dumped comma-separated: physicalid, policy, isMandatory value and
			// the physicalid of the VPMRepInstance parent. Without a parent the trailing empty
			// field is dropped by split, so infos has three entries; only exactly four fields set
			// refPhysId.
			String[] infos = MqlUtil.mqlCommand(context, strCommand, objId, "physicalid", "policy", "attribute[LPAbstractRepReference.V_isMandatory].value", "to[VPMRepInstance].from.physicalid").trim().split(",");
			String physId = infos[0];
			String policy = infos[1];
			String isMand = infos[2];
			String refPhysId = "";
			if (infos.length == 4) {
				refPhysId = infos[3];
			}
			_log.debug("CatchNewRevisionOf3DPart - Policy    = {}", policy);
			_log.debug("CatchNewRevisionOf3DPart - isMand    = {}", isMand);
			_log.debug("CatchNewRevisionOf3DPart - RefPhysId = {}", refPhysId);
			
			if ("TRUE".equals(isMand) && SUPPORTED_3DSHAPE_POLICY.equals(policy) && !"".equals(refPhysId)) {
				// Get the major ids of the object
				strCommand = "print bus $1 select $2 dump";
				// These ids are compared with the physicalids of the evolution branch, so an id
				// absent from it belongs to a version on another branch.
				String[] majorIds = MqlUtil.mqlCommand(context, strCommand, objId, "majorids").trim().split(",");
				
				// Keys of the branch map are the physicalids of the versions on the object's
				// evolution chain; the maturity values are not used here.
				Map<String, String> evolBranch = getCurrentEvolutionsBranch(context, physId);
				String[] evolIds = new String[evolBranch.size()];
				int k = 0;
				Iterator<String> iterator = evolBranch.keySet().iterator();
				while (iterator.hasNext()) {
			    	evolIds[k] = iterator.next();
			    	k++;
			    }
				
				// Check if there is an entry on list of majorIds not in evolution branch
				int found = 0;
				String latestPhyId = "";
				for (int i = 0; i < majorIds.length && found == 0; i++) {					
					if (!Arrays.asList(evolIds).contains(majorIds[i])) {
						found = 1;
						latestPhyId = majorIds[i];
					}
				}
				_log.debug("CatchNewRevisionOf3DPart - LatestPhyId = {}", latestPhyId);

				// AddIAOnIsMandatoryRep looks this key up with each major id of the object it
				// processes, so the suffix must be a physicalid both sides can produce.
				String key = "3DS_BASELINE_INTERNAL_CatchNewRevisionOf3DPart_" + refPhysId;

				// Update internal variable in the tranx params
				TransactionParameters trxParam = context.getTransactionParams();
				if (null != trxParam) {
					_log.debug("CatchNewRevisionOf3DPart - AddTransactionParameter - {} = {}", key, latestPhyId);
					trxParam.setData(context, key, latestPhyId);
				}
			}
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Returns the evolution chain that contains objId as a map from each version's physicalid to
	 * its maturity state. The versioning graph is read once; EVOLUTION ancestors give one
	 * predecessor and one successor link per version, other ancestor kinds are ignored, and the
	 * chain is found by walking predecessors back to the root and then successors forward. HashMap
	 * iteration order is not chain order.
	 */
	public Map<String,String> getCurrentEvolutionsBranch (Context context, String objId) throws Exception 
	{
			List<ENOVersioningVersion> graph = VersioningFactory.getVersioningServices().getGraph(context, objId);
			Map<String, String> result = new HashMap<String, String>();
			Map<String, String> successors = new HashMap<String, String>();
			Map<String, String> predecessors = new HashMap<String, String>();
			Map<String, String> currents = new HashMap<String, String>();
			// Collect maturity and evolution links of every version of the graph
			for (ENOVersioningVersion version : graph) {
				String versionPhysicalId = version.getPhysicalId();
				String current = version.getMaturity();
				List<ENOVersioningAncestor> versionGraph = version.getPrimaryVersionGraph();
				currents.put(versionPhysicalId, current);
			    if (versionGraph != null) {
			    	for (ENOVersioningAncestor ancestor : versionGraph) {
			    		if (ancestor.getType() == ENOVersioningSemanticRelationType.EVOLUTION) {
			    			String ancestorPhyId = ancestor.getAncestorPhyId();
			                // Only one successor is kept per ancestor: if two versions evolve from
			                // the same ancestor, the one met later in the graph replaces the
			                // earlier one.
			                successors.put(ancestorPhyId, versionPhysicalId);
			                predecessors.put(versionPhysicalId, ancestorPhyId);
			                }
			        }
			    }
			}
			// Get evolution branch
			String pred = objId;
			while (true) {
			  if (null == predecessors.get(pred)) {
				  break;
			  }
			  pred = predecessors.get(pred);
			}
			result.put(pred, currents.get(pred));

			String succ = successors.get(pred);
			while (true) {
			  if (null == succ) {
				  break;
			  }
			  result.put(succ, currents.get(succ));
			  succ = successors.get(succ);
			}
			return result;
	}
	
	/**
	 * Blocks a revision, returning 1 with a notice, when some version on the object's evolution
	 * branch sits in one of the maturity states configured through
	 * expression_AllowReviseIfNoEntityOnMaturityStates; returns 0 otherwise. The expression's
	 * value lists policy property names, and each such property of the object's policy names a
	 * state. User Agent and system users pass; MQL failures and a malformed object answer block.
	 */
	public int RejectRevisionOnExistingMaturityContent(Context context, String[] args) throws Exception 
	{
		try {	
			// return directly if the login user had checkin credentials
			if (isUserAgentOrSystem(context)) {
				return 0;
			}
			
			// check number of arguments
			if (args == null || args.length < 1) {
	     		throw new MatrixException("ERROR: Illegal Argument");
	     	}
			
			String objId = args[0];
			
			// display some log info
			_log.debug("RejectRevisionOnExistingMaturityContent - ObjID     = {}", objId);
					
			String physId, policy, type, isMand;
			String strCommand = "print bus $1 select $2 $3 $4 $5 dump";
			// Exactly four comma-separated fields are required below: physicalid, policy,
			// isMandatory value and type.
			String strResult = MqlUtil.mqlCommand(context, strCommand, objId, "physicalid", "policy", "attribute[LPAbstractRepReference.V_isMandatory].value", "type");
			String[] infos = strResult.split(",");

			if(null != infos && infos.length!=4){
				throw new MatrixException("ERROR: Expected entries are missing");
			}
			
			physId = infos[0];
			policy = infos[1];
			isMand = infos[2];
			type = infos[3];
			
			_log.debug("RejectRevisionOnExistingMaturityContent - PhysId = {}", physId);
			_log.debug("RejectRevisionOnExistingMaturityContent - Policy = {}", policy);
			_log.debug("RejectRevisionOnExistingMaturityContent - Type   = {}", type);
			_log.debug("RejectRevisionOnExistingMaturityContent - isMand = {}", isMand);
			
			// Revision of a mandatory 3DShape is not controlled
			if (SUPPORTED_ISMAND_TYPE.equals(type) && "TRUE".equals(isMand)) {
				return 0;
			}
			
			String expr = "expression_AllowReviseIfNoEntityOnMaturityStates";
			// Derive the expression name from schema property
			String Expression = PropertyUtil.getSchemaProperty(context, expr);    
			strResult = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", Expression, "value").trim();
			// An empty expression value splits into one empty entry, meaning no state is
			// controlled and the revision passes.
			String[] States = strResult.split(",");
			if ("".equals(States[0])) {
				return 0;
			}
			
			// Builds one print policy command with a placeholder per property: e.g. States
			// {BaselineMappedInWorkState, BaselineMappedFrozenState} gives 'print policy $1 select
			// $2 $3 dump' with arguments policy, property[BaselineMappedInWorkState].value and
			// property[BaselineMappedFrozenState].value.
			String[] Selectables = new String[States.length + 1];
			Selectables[0] = policy; 
			strCommand = "print policy $1 select";
			for(int i=0; i< States.length; i++) {
				Selectables[i+1] = "property[" + States[i] + "].value";
				strCommand = strCommand + " $" + Integer.toString(i+2);
			}
			strCommand = strCommand + " dump";
			
			// display some log info
			_log.debug("RejectRevisionOnExistingMaturityContent - cmd = {}", strCommand);

			// Check the maturity
			String strMaturity =  MqlUtil.mqlCommand(context, strCommand, false, Selectables).trim();

			// display some log info
			_log.debug("RejectRevisionOnExistingMaturityContent - Maturity = {}", strMaturity);
						
			// strMaturity holds the configured state names as one dumped string; each branch
			// version whose current state occurs in it as a substring is listed in the notice by
			// its description, one per line.
			Map<String, String> bRefs = getCurrentEvolutionsBranch(context, physId);
			int bFound = 0;
			String[] alert = new String[1];
			for (String key : bRefs.keySet()) 
			{
				if(strMaturity.indexOf(bRefs.get(key)) != -1)
				{
					if (null == alert[0]) {
						alert[0] = getObjDesc(context, key);
					} else {
						alert[0] = alert[0] + "\n" + getObjDesc(context, key);
					}
					bFound = 1;
				}
			}			
			if (0 == bFound) {
				return 0;
			}
			// The notice text depends on which single property is configured; any other list,
			// including both properties, uses the combined message.
			if (States.length == 1 && "BaselineMappedInWorkState".equals(States[0])) {
				SendNotice(context, objId, "OOTBParameterization.RejectRevisionOnExistingMaturityContent.Notice.InWorkRevisionExists", alert);
			} else if (States.length == 1 && "BaselineMappedFrozenState".equals(States[0])) {
				SendNotice(context, objId, "OOTBParameterization.RejectRevisionOnExistingMaturityContent.Notice.FrozenRevisionExists", alert);				
			} else {
				SendNotice(context, objId, "OOTBParameterization.RejectRevisionOnExistingMaturityContent.Notice.InWorkFrozenRevisionExists", alert);
			}
		   	return 1;
		}
		catch (MatrixException e) 
		{
			// Only MatrixException is caught; other exceptions propagate out of the method.
			_log.catching(e);
			e.printStackTrace(System.out);
			// If there is an issue (technical or functional), block the operation
			return 1;
		}
	}
	
	/**
	 * Blocks a major revision when another major revision of the object is in the state named by
	 * policy property args[4]. args are object id, type, name, policy, state property name and a
	 * comma list of symbolic policy names that turns the control on. The copy recorded by
	 * AddTransactionParameterOnClone for this type is left out of the search. Returns 0 to pass,
	 * and 1 with a notice, or on MQL failure, to block.
	 */
	public int RejectMajorRevisionOnExistingMaturityContent(Context context, String[] args) throws Exception 
	{
		try {	
			// return directly if the login user had checkin credentials
			if (isUserAgentOrSystem(context)) {
				return 0;
			}

			// check number of arguments
			if (args == null || args.length < 6) {
	     		throw new MatrixException("ERROR: Illegal Argument");
	     	}
			
			String objId = args[0];
			String type = args[1];
			String name = args[2];
			String policy = args[3];
			String stateProp = args[4];
			String policies = args[5];		

			// display some log info
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - ObjID     = {}", objId);
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - Type      = {}", type);
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - Name      = {}", name);
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - Policy    = {}", policy);
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - StateProp = {}", stateProp);
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - Policies  = {}", policies);
			
			String newId = "";
			TransactionParameters trxParam =
				context.getTransactionParams();
			// get the transaction params
			if (null != trxParam) {
				// An absent key gives a null id, which the test below handles like no recorded
				// copy.
				newId = trxParam.getData().get(
						"RejectMajorRevisionOnExistingMaturityContent_" + type + "_NewId");
				_log.debug("RejectMajorRevisionOnExistingMaturityContent - ClonedId  = {}", newId);
			}

			// Control is active only is specified policy belongs to the list of supported policies
			String delim = ",";
			int hasAccess = 0;
			StringList sL = FrameworkUtil.split(policies, delim);
			String tmp;
			// Each list entry is a symbolic name resolved through PropertyUtil and compared with
			// the actual policy name; e.g. "p1, p2" controls objects whose policy equals what
			// either entry resolves to. No match turns the control off.
			for(int i = 0; i < sL.size(); i++){
				tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
				_log.debug("RejectMajorRevisionOnExistingMaturityContent - Policy: {} - {}", sL.get(i).trim(), tmp);
				if (policy.equals(tmp)) {
					hasAccess = 1;
					break;
				}
			}
			if (hasAccess == 0) {
				_log.debug("RejectMajorRevisionOnExistingMaturityContent - No control on content governed by policy {}", policy);
				return 0;
			}

			// Check maturity
			String strCommand = "print policy $1 select $2 dump";
			String Selectable = "property[" + stateProp + "].value";
			String strMaturity =  MqlUtil.mqlCommand(context, strCommand, policy, Selectable).trim();
			
			// display some log info
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - Maturity = {}", strMaturity);

			// A property unset on the policy gives an empty state name and disables the check.
			if ("".equals(strMaturity)) {
				return 0;
			}
			
			// Check major ids
			strCommand = "print bus $1 select $2 dump $3";
			String majorIds = MqlUtil.mqlCommand(context, strCommand, objId, "majorids", delim).trim();

			// Check InWork major revisions
			String query1 = "*";
			String query2 = "*";
			String query3 = "*";
			String select = "id";
			// majorids is passed as a comma list to matchlist; the filter keeps those major
			// revisions whose current state equals the configured one.
			String qryWhere = "physicalid matchlist '" + majorIds + "' ',' && current == '" + strMaturity + "'";

			// Except cloned object
			if (null != newId && !"".equals(newId)) {
				qryWhere = qryWhere + " && physicalid != " + newId;
			}
			
			strCommand = "temp query bus $1 $2 $3 where $4 select $5 dump $6";
			// Each result row is dumped as type, name, revision and id, comma-separated, so field
			// 3 below is the object id.
			String qryMjRes = MqlUtil.mqlCommand(context, strCommand, query1, query2, query3, qryWhere,select, delim);

			// display some log info
			_log.debug("RejectMajorRevisionOnExistingMaturityContent - QryMj = {}", qryMjRes.trim());

			// get the results of the temp query 
			if(qryMjRes.trim().length()!=0){
				StringList sLS = FrameworkUtil.split(qryMjRes.trim(),"\n");
				String[] alert = new String[1];

				String[] strRes;
				for(int i = 0; i < sLS.size(); i++){
					// display some log info
					_log.debug("RejectMajorRevisionOnExistingMaturityContent - ResultList.get({})  = {}", i, sLS.get(i).trim());
					tmp = sLS.get(i).trim();
					strRes = tmp.split(delim);
					
					// display some log info
					_log.debug("RejectMajorRevisionOnExistingMaturityContent - ResultTab[0] = {}", strRes[0]);
					_log.debug("RejectMajorRevisionOnExistingMaturityContent - ResultTab[1] = {}", strRes[1]);
					_log.debug("RejectMajorRevisionOnExistingMaturityContent - ResultTab[2] = {}", strRes[2]);
					_log.debug("RejectMajorRevisionOnExistingMaturityContent - ResultTab[3] = {}", strRes[3]);

					if (0 == i) {
						// The first row starts the notice list and later rows are appended on new
						// lines, each as the object's description.
						alert[0] = getObjDesc(context, strRes[3]);
					} else {
						alert[0] = alert[0] + "\n" + getObjDesc(context, strRes[3]);
					}
				}

				_log.debug("RejectMajorRevisionOnExistingMaturityContent - ERROR : [No access due to StrictVersioning]");
				SendNotice(context, objId, "OOTBParameterization.RejectMajorRevisionOnExistingMaturityContent.Notice.InWorkMajorRevisionExists", alert);
				return 1;
			}
			
			_log.debug("RejectMajorRevisionOnExistingMaturityContent : [No InWork revision exists]");
			return 0;
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			return 1;
		}
	}
	
	public String ExistInWorkRevision(Context context, String[] args) throws Exception 
	{
		// Answers "true" when the object has no other minor revision yet and another object of the
		// same type and name is IN_WORK; "false" when minor revisions exist or no other IN_WORK
		// object exists; and "error" on MQL failure, a missing argument or an incomplete object
		// answer. args[0] is the object id.
		try {	
			// check number of arguments
			if (args == null || args.length < 1) {
	     		throw new MatrixException("ERROR: Illegal Argument");
	     	}
	     	
			String objId = args[0];
			
			// display some log info
			_log.debug("ExistInWorkRevision - ObjID = {}", objId);
			
			// Get some informations to control whether a minor or major InWork revision exists
			String type = "";
			String name = "";
			String rev = "";
			String majorRev = "";
			
			String strCommand = "print bus $1 select $2 $3 $4 $5 dump $6";
			// Fields are dumped with '|' so commas inside values do not shift the split; all four
			// must be non-empty.
			String strResult = MqlUtil.mqlCommand(context, strCommand, objId, "type", "name", "revision", "majorrevision", "|").trim();
			
			String[] infos = strResult.split("\\|");
			type = infos[0];
			name = infos[1];
			rev = infos[2];
			majorRev = infos[3];

			// display some log info
			_log.debug("ExistInWorkRevision - Type   = {}", type);
			_log.debug("ExistInWorkRevision - Name   = {}", name);
			_log.debug("ExistInWorkRevision - Rev    = {}", rev);
			_log.debug("ExistInWorkRevision - MajRev = {}", majorRev);
			
			if (type.equals("") || name.equals("") || rev.equals("") || majorRev.equals("")) {
				throw new MatrixException("ERROR: Unexpected returned query result");
			}
		   
			// ExistMinorRevision(objId) compares revision with firstminor, so true means this
			// object is not the first minor of its major revision.
			boolean skWorkMode = ExistMinorRevision(context, objId);
		   
			// First, check for any minor revision
			if(skWorkMode)
			{
				return "false";
			} 
			else
			{
				// skWorkMode = false, thus ensure any InWork revision exists
		   		String query1 = type;
				String query2 = name;
				String query3 = "*";
				String delim = "|";
				// The query covers every revision of the same type and name, leaving this object
				// out by id.
				String qryWhere = "current == IN_WORK && id != " + objId;
				
				strCommand = "temp query bus $1 $2 $3 where $4 dump $5";
				String qryResult = MqlUtil.mqlCommand(context, strCommand, query1, query2, query3, qryWhere, delim);
			   
			   	// An empty answer means no other IN_WORK revision.
			   	if(qryResult.trim().length() == 0)
			   	{
			   		_log.debug("ExistInWorkRevision : [No InWork revision exists]");
				   	return "false";
			   	}
			   	else
			   	{
			   		_log.debug("ExistInWorkRevision - ERROR : [No access due to StrictVersioning]");
			   		return "true";
		   		}
			}
		}	  
		catch (MatrixException e) 
		{
			_log.catching(e);
			return "error";
		}
	}
	
	public int CheckChangePOV(Context context, String[] args) throws Exception 
	{
		// Entry check for an ownership change of one dimension, returning 0 to allow and 1 to
		// block. When the transaction data holds POV_LastKindOfOwner equal to this kind, ignoring
		// case, the transaction-aware check runs with that data; when it holds another kind
		// nothing is checked. With nothing recorded, an empty args[10] selects the check that
		// waits for the owner change, otherwise the single-context check. Each callee reads its
		// own argument layout from args.
		try {	
			int result = 0; 
			String lastKindOfOwner = "";
			String kindOfOwner = args[1];
			
			Map<String, String> data = null;
			TransactionParameters trxParam =
				context.getTransactionParams();
			// the tranx params should exist
			if (null != trxParam) {
				// A null or empty POV_LastKindOfOwner means no kind is recorded in this
				// transaction.
				data = trxParam.getData();
				// check att
				lastKindOfOwner = data.get("POV_LastKindOfOwner");
			}
			
			// Check if any change of the same kind of ownership has been processed before
			if (null != lastKindOfOwner && !"".equals(lastKindOfOwner)) {
				if (kindOfOwner.equalsIgnoreCase(lastKindOfOwner)) {
					result = CheckChangePOV_AnyContext(context, args, data);	
				}
			} else {
				// No role list given for organization change: any context is controlled
				if ("".equals(args[10])) {
					result = CheckChangePOV_AnyContext(context, args);
				} else {
					result = CheckChangePOV_SingleContext(context, args);
				}
			}
			return result;
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			e.printStackTrace(System.out);
			// If there is an issue (technical or functional), block the operation
			return 1;
		}
	}
	
	public int CheckChangePOV_SingleContext(Context context, String[] args) throws Exception 
	{
		// Checks one dimension change in isolation. args: object id, kind of owner, new owner, new
		// project, new organization, current project, current organization, policy, comma list of
		// symbolic policy names, and comma lists of symbolic roles allowed to change the project
		// and the organization. An organization or project change passes when the active role
		// contains one of the allowed roles; any other kind passes when the new owner holds
		// authoring credentials in the current project and organization.
		try {	
			// check if the param are passed in
			String objId = args[0];
			String kindOfOwner = args[1];
			String owner = args[2];
			String project = args[3];
			String organization = args[4];
			String altowner2 = args[5];
			String altowner1 = args[6];
			String policy = args[7];
			String policies = args[8];
			String rolesCanChangePrj = args[9];
			String rolesCanChangeOrg = args[10];
			
			// display some log info
			_log.debug("CheckChangePOV - ObjID             = {}", objId);
			_log.debug("CheckChangePOV - KindOfOwner       = {}", kindOfOwner);
			_log.debug("CheckChangePOV - NewOwner          = {}", owner);
			_log.debug("CheckChangePOV - NewAltowner2      = {}", project);
			_log.debug("CheckChangePOV - NewAltowner1      = {}", organization);
			_log.debug("CheckChangePOV - Altowner2         = {}", altowner2);
			_log.debug("CheckChangePOV - Altowner1         = {}", altowner1);
			_log.debug("CheckChangePOV - Policy            = {}", policy);
			_log.debug("CheckChangePOV - Policies          = {}", policies);
			_log.debug("CheckChangePOV - RolesCanChangePrj = {}", rolesCanChangePrj);
			_log.debug("CheckChangePOV - RolesCanChangeOrg = {}", rolesCanChangeOrg);
			_log.debug("CheckChangePOV - Active Role       = {}", context.getRole());
			_log.debug("CheckChangePOV - User              = {}", context.getUser());
			
			// Retrieve current security context
			String activeRole  = context.getRole();
			if(null == activeRole && "".equals(activeRole)){
				_log.debug("CheckChangePOV - Internal ERROR: No security context found");
				return 1;
			}

			// Retrieve current user
			String activeUser  = context.getUser();
			if(null == activeUser && "".equals(activeUser)){
				_log.debug("CheckChangePOV - Internal ERROR: No user found");
				return 1;
			}
			
			// Useful filter during initial load
			if (isUserAgentOrSystem(context)) {
				return 0;
			}

			// Control is active only is specified policy belongs to the list of supported policies
			String delim = ",";
			int hasAccess = 0;
			StringList sL = FrameworkUtil.split(policies, delim);
			String tmp;
			for(int i = 0; i < sL.size(); i++){
				tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
				_log.debug("CheckChangePOV - Policy: {} - {}", sL.get(i).trim(), tmp);
				if (policy.equals(tmp)) {
					hasAccess = 1;
					break;
				}
			}
			
			// No control is done
			if (hasAccess == 0 && !"".equals(policies)) {
				_log.debug("CheckChangePOV - No control on content governed by policy {}", policy);
				return 0;
			}

			// Security context modification check on organization
			if (STR_KINDOFOWNER_ORG.equalsIgnoreCase(kindOfOwner)) {
				// An organization equal to the current one is no change and passes.
				if (!organization.equals(altowner1)) {
					// Login role must be one of the roles allowed to change the organization
					hasAccess = 0;
					sL = FrameworkUtil.split(rolesCanChangeOrg, delim);
					for(int i = 0; i < sL.size(); i++){
						tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
						_log.debug("CheckChangePOV - RoleOrg: {} - {}", sL.get(i).trim(), tmp);
						// Roles match by substring of the active role string; an entry resolving
						// to an empty name is skipped because an empty string would match any
						// role.
						if (activeRole.indexOf(tmp) != -1 && !"".equals(tmp)) {
							hasAccess = 1;
							break;
						}
					}
					
					if (hasAccess != 0) {
						return 0;
					}
					
					_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the organization ownership]");
					
					SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewOrganization");
					
					return 1;
				}
				// organization unchanged
				return 0;
			}
			
			// Security context modification check on project
			if (STR_KINDOFOWNER_PRJ.equalsIgnoreCase(kindOfOwner)) {
				// A project equal to the current one is no change and passes.
				if (!project.equals(altowner2)) {
					// Login role must be one of the roles allowed to change the collaborative space
					hasAccess = 0;
					sL = FrameworkUtil.split(rolesCanChangePrj, delim);
					for(int i = 0; i < sL.size(); i++){
						tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
						_log.debug("CheckChangePOV - RolePrj: {} - {}", sL.get(i).trim(), tmp);
						if (activeRole.indexOf(tmp) != -1 && !"".equals(tmp)) {
							hasAccess = 1;
							break;
						}
					}
					
					if (hasAccess != 0) {
						return 0;
					}
					
					_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the collaborative space ownership]");
					SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewProject");					
					return 1;
				}
				// project unchanged
				return 0;
			}
			
			// Check that the target responsible has authoring credentials in the current collaborative space and organization
			String creationRole = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", policy, "property[BaselineContentCreationRole].value").trim();	
			String isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);		
			
			// Reached only for kinds other than organization and project; the new owner is checked
			// against the object's current collaborative space and organization arguments.
			if (!UserHasAuthoringCredentials(context, objId, owner, altowner2, altowner1, creationRole, isStrict)) {
				_log.debug("CheckChangePOV - ERROR: [{} has no proper security context in collaborative space {} and in organization {} to author the content", owner, project, organization);
				String[] alert = {owner, project, organization};
				SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewOwner", alert);
				// If there is an issue (technical or functional), block the operation
				return 1;				
			}
			return 0;
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			e.printStackTrace(System.out);
			// If there is an issue (technical or functional), block the operation
			return 1;
		}
	}
	
	public int CheckChangePOV_AnyContext(Context context, String[] args, Map<String, String> data) throws Exception 
	{
		// Checks an ownership change that follows earlier changes in the same transaction, using
		// ownership saved before the first change in the data entries POV_Organization,
		// POV_Project and POV_Owner. args: object id, kind, new owner, current owner, new project,
		// new organization, current project, current organization, policy and policy list. The
		// target combines the new value of the changed dimension with current values for the
		// others; each dimension differing from its saved value must be allowed for the login
		// user.
		try {	
			// check if the param are passed in
			String objId = args[0];
			String kindOfOwner = args[1];
			String owner = args[2];
			String origOwner = args[3];
			String project = args[4];
			String organization = args[5];
			String altowner2 = args[6];
			String altowner1 = args[7];
			String policy = args[8];
			String policies = args[9];
			
			// display some log info
			_log.debug("CheckChangePOV - ObjID             = {}", objId);
			_log.debug("CheckChangePOV - KindOfOwner       = {}", kindOfOwner);
			_log.debug("CheckChangePOV - NewOwner          = {}", owner);
			_log.debug("CheckChangePOV - Owner             = {}", origOwner);
			_log.debug("CheckChangePOV - NewAltowner2      = {}", project);
			_log.debug("CheckChangePOV - NewAltowner1      = {}", organization);
			_log.debug("CheckChangePOV - Altowner2         = {}", altowner2);
			_log.debug("CheckChangePOV - Altowner1         = {}", altowner1);
			_log.debug("CheckChangePOV - Policy            = {}", policy);
			_log.debug("CheckChangePOV - Policies          = {}", policies);
			_log.debug("CheckChangePOV - Active Role       = {}", context.getRole());
			_log.debug("CheckChangePOV - User              = {}", context.getUser());
			
			// Useful filter during initial load
			if (isUserAgentOrSystem(context)) {
				return 0;
			}
			
			// Retrieve current security context
			String activeRole  = context.getRole();
			// An empty active role blocks the change.
			if(null == activeRole || "".equals(activeRole)){
				_log.debug("CheckChangePOV - Internal ERROR: No security context found");
				return 1;
			}

			// Retrieve current user
			String activeUser  = context.getUser();
			if(null == activeUser && "".equals(activeUser)){
				_log.debug("CheckChangePOV - Internal ERROR: No user found");
				return 1;
			}
			
			// Do not control Admin
			String delim = ",";
			// role_VPLMAdmin is resolved to the real role name; an active role containing it skips
			// every remaining control.
			String tmp = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			_log.debug("CheckChangePOV - Role Admin: {role_VPLMAdmin} - {}", tmp);
			if (activeRole.indexOf(tmp) != -1 && !"".equals(tmp)) {
				_log.debug("CheckChangePOV - Login Role is {}", tmp);
				return 0;
			}

			// Control is active only is specified policy belongs to the list of supported policies
			int hasAccess = 0;
			StringList sL = FrameworkUtil.split(policies, delim);
			for(int i = 0; i < sL.size(); i++){
				tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
				_log.debug("CheckChangePOV - Policy: {} - {}", sL.get(i).trim(), tmp);
				if (policy.equals(tmp)) {
					hasAccess = 1;
					break;
				}
			}
			
			// No control is done
			if (hasAccess == 0 && !"".equals(policies)) {
				_log.debug("CheckChangePOV - No control on content governed by policy {}", policy);
				return 0;
			}
			
			String creationRole = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", policy, "property[BaselineContentCreationRole].value").trim();	
			String isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);
			
			String newOwner = "";
			String newOrg = "";
			String newPrj = "";
			
			String answ = "";
			
			// New context received
			if (STR_KINDOFOWNER_OWN.equalsIgnoreCase(kindOfOwner)) {
				newOwner = owner;
			} else {
				newOwner = origOwner;
			}
			if (STR_KINDOFOWNER_PRJ.equalsIgnoreCase(kindOfOwner)) {
				newPrj = project;
			} else {
				newPrj = altowner2;
			}
			if (STR_KINDOFOWNER_ORG.equalsIgnoreCase(kindOfOwner)) {
				newOrg = organization;
			} else {
				newOrg = altowner1;
			}

			// Retrieve the context stored before the first change
			String [] oldContexts = new String[3];
			oldContexts[0] = data.get("POV_Organization");
			oldContexts[1] = data.get("POV_Project");
			oldContexts[2] = data.get("POV_Owner");

			// An empty saved value falls back to the object's current value for that dimension.
			if ("".equals(oldContexts[0])) {
				oldContexts[0] = altowner1;
			}
			if ("".equals(oldContexts[1])) {
				oldContexts[1] = altowner2;
			}
			if ("".equals(oldContexts[2])) {
				oldContexts[2] = origOwner;
			}

			// Each changed dimension is checked against its own list of allowed roles, always in
			// the saved organization and project, so the login user's rights are those on the
			// ownership before this transaction's changes.
			if (!oldContexts[2].equals(newOwner)) {
				_log.debug("CheckChangePOV - Resp has changed !");
				
				answ = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingResponsible");
				String rolesCanChangeResp = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", answ, "value").trim();
				if(!UserCanChangePOVDimension(context, activeUser, oldContexts[0], oldContexts[1], rolesCanChangeResp, isStrict)) {
					_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the person responsible for the content]");
					SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewResponsible");
					return 1;
				}
			}
			
			if (!oldContexts[0].equals(newOrg)) {
				_log.debug("CheckChangePOV - Org has changed !");
				
				answ = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingOrganization");
				String rolesCanChangeOrg = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", answ, "value").trim();
				if(!UserCanChangePOVDimension(context, activeUser, oldContexts[0], oldContexts[1], rolesCanChangeOrg, isStrict)) {
					_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the organization ownership]");
					SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewOrganization");
					return 1;
				}
			}
			
			if (!oldContexts[1].equals(newPrj)) {
				_log.debug("CheckChangePOV - CS has changed !");
				
				answ = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingProject");
				String rolesCanChangeProj = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", answ, "value").trim();
				if(!UserCanChangePOVDimension(context, activeUser, oldContexts[0], oldContexts[1], rolesCanChangeProj, isStrict)) {
					_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the collaborative space ownership]");
					SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewProject");
					return 1;
				}				
			}

			// Do not control PrjAdmin
			tmp = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
			_log.debug("CheckChangePOV - Role PrjAdmin: {role_VPLMProjectAdministrator} - {}", tmp);
			if (activeRole.indexOf(tmp) != -1 && !"".equals(tmp)) {
				_log.debug("CheckChangePOV - Login Role is {}", tmp);
				return 0;
			}

			String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
			String EvalRes = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", Expression, "value").trim();
			
			// With expression_AuthoringPrivilegesOnTargetOwnership "true", the target owner must
			// administrate the target project or hold authoring credentials on the whole target
			// ownership; any other value passes.
			if ("true".equalsIgnoreCase(EvalRes)) {
				_log.debug("CheckChangePOV - Check authoring priv on target ownership...");
				
				// Target responsible must administrate the target collaborative space or have authoring credentials there
				if (!UserCanAdministratePrj(context, newOwner, newPrj)) {
					_log.debug("CheckChangePOV - NewOwner cannot administrate the collaborative space {}", newPrj);
					
					if (!UserHasAuthoringCredentials(context, objId, newOwner, newPrj, newOrg, creationRole, isStrict)) {
						_log.debug("CheckChangePOV - ERROR: [{} has no proper credential in collaborative space {} and in organization {} to author the content", newOwner, newPrj, newOrg);
						String[] alert = {newOwner, newPrj, newOrg};
						SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewOwner", alert);
						return 1;
					}
					return 0;
				}			
			}
			return 0;
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			e.printStackTrace(System.out);
			// If there is an issue (technical or functional), block the operation
			return 1;
		}
	}
	
	public int CheckChangePOV_AnyContext(Context context, String[] args) throws Exception 
	{
		// Same checks as the transaction-aware version but without transaction data: the first
		// call for an object saves its organization and project as "org|project" in a global MQL
		// environment variable named after the object id, and checks run only on the call for the
		// owner kind, which reads and clears that variable. Organization and project calls before
		// it only record the starting ownership. args use the same layout as the transaction-aware
		// version.
		try {	
			// check if the param are passed in
			String objId = args[0];
			String kindOfOwner = args[1];
			String owner = args[2];
			String origOwner = args[3];
			String project = args[4];
			String organization = args[5];
			String altowner2 = args[6];
			String altowner1 = args[7];
			String policy = args[8];
			String policies = args[9];
			
			// display some log info
			_log.debug("CheckChangePOV - ObjID             = {}", objId);
			_log.debug("CheckChangePOV - KindOfOwner       = {}", kindOfOwner);
			_log.debug("CheckChangePOV - NewOwner          = {}", owner);
			_log.debug("CheckChangePOV - Owner             = {}", origOwner);
			_log.debug("CheckChangePOV - NewAltowner2      = {}", project);
			_log.debug("CheckChangePOV - NewAltowner1      = {}", organization);
			_log.debug("CheckChangePOV - Altowner2         = {}", altowner2);
			_log.debug("CheckChangePOV - Altowner1         = {}", altowner1);
			_log.debug("CheckChangePOV - Policy            = {}", policy);
			_log.debug("CheckChangePOV - Policies          = {}", policies);
			_log.debug("CheckChangePOV - Active Role       = {}", context.getRole());
			_log.debug("CheckChangePOV - User              = {}", context.getUser());
			
			// Useful filter during initial load
			if (isUserAgentOrSystem(context)) {
				return 0;
			}
			// Retrieve current security context
			String activeRole  = context.getRole();
			if(null == activeRole || "".equals(activeRole)){
				_log.debug("CheckChangePOV - Internal ERROR: No security context found");
				return 1;
			}

			// Retrieve current user
			String activeUser  = context.getUser();
			if(null == activeUser && "".equals(activeUser)){
				_log.debug("CheckChangePOV - Internal ERROR: No user found");
				return 1;
			}
			
			// Do not control Admin
			String delim = ",";
			String tmp = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			_log.debug("CheckChangePOV - Role Admin: {role_VPLMAdmin} - {}", tmp);
			if (activeRole.indexOf(tmp) != -1 && !"".equals(tmp)) {
				_log.debug("CheckChangePOV - Login Role is {}", tmp);
				return 0;
			}

			// Control is active only is specified policy belongs to the list of supported policies
			int hasAccess = 0;
			StringList sL = FrameworkUtil.split(policies, delim);
			for(int i = 0; i < sL.size(); i++){
				tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
				_log.debug("CheckChangePOV - Policy: {} - {}", sL.get(i).trim(), tmp);
				if (policy.equals(tmp)) {
					hasAccess = 1;
					break;
				}
			}
			
			// No control is done
			if (hasAccess == 0 && !"".equals(policies)) {
				_log.debug("CheckChangePOV - No control on content governed by policy {}", policy);
				return 0;
			}
			
			String creationRole = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", policy, "property[BaselineContentCreationRole].value").trim();	
			String isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);
			
			// Store the original organization / project of the object in a global env variable
			String envContext = "TeamSecurityServices_CheckChangePOV_" + objId;
			// get env returns an empty string when the variable is unset, which marks the first
			// call for this object.
			String envValue = MqlUtil.mqlCommand(context, "get env $1", envContext).trim();
			// if the envValue is empty, then there is first entry to change POV, save the original organization / project into the env
			if("".equals(envValue)){
				envValue = altowner1 + "|" + altowner2;
				_log.debug("CheckChangePOV - OrgPrj: {}", envValue);
				MqlUtil.mqlCommand(context, "set env global $1 $2", envContext, envValue);
			}
			
			String[] answ;
			// Controls are done once the responsible is processed
			if (STR_KINDOFOWNER_OWN.equalsIgnoreCase(kindOfOwner)) {
				// Cleared before the checks, so the next series of changes on this object saves a
				// fresh starting ownership even when a check below blocks.
				MqlUtil.mqlCommand(context, "unset env global $1", envContext);
				
				// Get POV of the object
				answ = envValue.split("\\|");
				// Example: the saved "O1|P1" splits into organization O1 and project P1; a value
				// without exactly two non-empty parts aborts with a blocking error.
				if(answ.length!=2){
					throw new MatrixException("ERROR: Incomplete BO ownership");
				}
				
				String rolesExpr;
				String rolesCanChange;		
				
				if (!owner.equals(origOwner)) {
					_log.debug("CheckChangePOV - Resp has changed !");
					
					rolesExpr = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingResponsible");
					rolesCanChange = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", rolesExpr, "value").trim();
					if(!UserCanChangePOVDimension(context, activeUser, answ[0], answ[1], rolesCanChange, isStrict)) {
						_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the person responsible for the content]");
						SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewResponsible");
						return 1;
					}
				}
				
				// A saved organization differing from the altowner1 argument triggers the
				// organization check, with the saved values as the login user's context.
				if (!answ[0].equals(altowner1)) {
					_log.debug("CheckChangePOV - Org has changed !");
					
					rolesExpr = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingOrganization");
					rolesCanChange = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", rolesExpr, "value").trim();
					if(!UserCanChangePOVDimension(context, activeUser, answ[0], answ[1], rolesCanChange, isStrict)) {
						_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the organization ownership]");
						SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewOrganization");
						return 1;
					}
				}
				
				if (!answ[1].equals(altowner2)) {
					_log.debug("CheckChangePOV - CS has changed !");
					
					rolesExpr = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingProject");
					rolesCanChange = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", rolesExpr, "value").trim();
					if(!UserCanChangePOVDimension(context, activeUser, answ[0], answ[1], rolesCanChange, isStrict)) {
						_log.debug("CheckChangePOV - ERROR : [Login user is not allowed to change the collaborative space ownership]");
						SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewProject");
						return 1;
					}				
				}
			
				// Do not control PrjAdmin
				tmp = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
				_log.debug("CheckChangePOV - Role PrjAdmin: {role_VPLMProjectAdministrator} - {}", tmp);
				if (activeRole.indexOf(tmp) != -1 && !"".equals(tmp)) {
					_log.debug("CheckChangePOV - Login Role is {}", tmp);
					return 0;
				}
			
				String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
				String EvalRes = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", Expression, "value").trim();
				
				if ("true".equalsIgnoreCase(EvalRes)) {
					_log.debug("CheckChangePOV - Check authoring priv on target ownership...");
					
					// Target responsible must administrate the collaborative space or have authoring credentials there
					if (!UserCanAdministratePrj(context, owner, altowner2)) {
						_log.debug("CheckChangePOV - NewOwner cannot administrate the collaborative space {}", altowner2);
						
						if (!UserHasAuthoringCredentials(context, objId, owner, altowner2, altowner1, creationRole, isStrict)) {
							_log.debug("CheckChangePOV - ERROR: [{} has no proper credential in collaborative space {} and in organization {} to author the content", owner, altowner2, altowner1);
							String[] alert = {owner, altowner2, altowner1};
							SendNotice(context, objId, "OOTBParameterization.CheckChangePOV.Notice.NewOwner", alert);
							return 1;
						}
					}			
					return 0;
				}
			}
			return 0;
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			e.printStackTrace(System.out);
			// If there is an issue (technical or functional), block the operation
			return 1;
		}
	}
	
	// Whether user is admin or project admin for the specified project
	public boolean UserCanAdministratePrj (Context context, String user, String project) throws Exception
	{
		// True when any of the user's assignments, ctx:: contexts or role assignments, carries a
		// role deriving from VPLMAdmin; otherwise the per-project test decides. MQL failure gives
		// false.
		try {
			String delim = ",";
			String queryPerson = "print person $1 select $2 $3 dump $4";
			String role1 = "assignment.roleassignment.role.ancestor[VPLMAdmin]";
			String role2 = "assignment[ctx::*.*.*].role.ancestor[VPLMAdmin]";
			String strResult = MqlUtil.mqlCommand(context, queryPerson, user, role1, role2, delim).trim();
			
			// indexOf rather than equality, since the dump holds one TRUE or FALSE per assignment,
			// e.g. "FALSE,TRUE,FALSE".
			if(strResult.indexOf("TRUE")!=-1) {
				// user is an admin
				return true;
			} else {
				return UserCanAdministratePrjOnly(context, user, project);
			}
		}
		catch(MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace(System.out);
			_log.debug("UserCanAdministratePrj -  User = {}", user);
		}
		return false;
	}
	
	// Whether user is project admin for the specified project
	public boolean UserCanAdministratePrjOnly (Context context, String user, String project) throws Exception
	{
		// True when one of the user's assignments to the given project carries a role deriving
		// from VPLMProjectAdministrator; MQL failure gives false.
		try {
			String delim = ",";
			String queryPerson = "print person $1 select $2 $3 dump $4";
			String role1 = "assignment[ctx::*].role";
			String prj1 = "assignment[ctx::*].project";
			String strResult = MqlUtil.mqlCommand(context, queryPerson, user, role1, prj1, delim).trim();
			String[] assignments = strResult.split(delim);
			// Each print person call dumps all values of the first selectable, then all of the
			// second, so the first half holds roles and the second half their projects: e.g.
			// "R1,R2,P1,P2" pairs R1 with P1 and R2 with P2. An empty answer splits into one blank
			// field, giving no pairs.
			int tabLen = assignments.length / 2;
			String[] ctxtRoles = new String[tabLen];
			String[] ctxtPrjs = new String[tabLen];
			for (int i = 0; i < tabLen; i++) {
				ctxtRoles[i] = assignments[i].trim();
				ctxtPrjs[i] = assignments[i+tabLen].trim(); 
			}

			queryPerson = "print person $1 select $2 $3 dump $4";
			role1 = "assignment.roleassignment.role";
			prj1 = "assignment.roleassignment.project";
			strResult = MqlUtil.mqlCommand(context, queryPerson, user, role1, prj1, delim).trim();
			assignments = strResult.split(delim);
			tabLen = assignments.length / 2;
			String[] roleRoles = new String[tabLen];
			String[] rolePrjs = new String[tabLen];
			for (int i = 0; i < tabLen; i++) {
				roleRoles[i] = assignments[i].trim();
				rolePrjs[i] = assignments[i+tabLen].trim(); 
			}
			
			String[] allRoles = new String[ctxtRoles.length + roleRoles.length];
			System.arraycopy(ctxtRoles, 0, allRoles, 0, ctxtRoles.length);
			System.arraycopy(roleRoles, 0, allRoles, ctxtRoles.length, roleRoles.length);
			// Merge for later use
			String[] allPrjs = new String[ctxtPrjs.length + rolePrjs.length];
			System.arraycopy(ctxtPrjs, 0, allPrjs, 0, ctxtPrjs.length);
			System.arraycopy(rolePrjs, 0, allPrjs, ctxtPrjs.length, rolePrjs.length);
				
			// hshTest remembers roles already queried, so each distinct role assigned to the
			// project costs one print role call; the loop ends at the first administrator role.
			HashMap<String, String> hshTest = new HashMap<String, String>();
			boolean lookup = false; 
			for (int i = 0; i < allRoles.length && !lookup; i++) {
	    		if (project.equals(allPrjs[i]) && null == hshTest.get(allRoles[i])) {
	    			// The ancestor selectable dumps TRUE when the role derives from
	    			// VPLMProjectAdministrator.
	    			if(MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3", allRoles[i], "ancestor[VPLMProjectAdministrator]", delim).trim().indexOf("TRUE")!=-1) {
	    				lookup = true;
	    			}
	    			hshTest.put(allRoles[i], "true");
	    		}
			}
			return lookup;				
		}
		catch(MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace(System.out);
		}
		return false;
	}

	public String getAuthoringRolesFromCredentials(Context context, String isStrict, String user, String project, String organization) throws Exception 
	{
		// Collects, as one comma list, the ancestors of every role the user holds in the given
		// project, and when isStrict is "true" also in the given organization, across ctx::
		// contexts and role assignments. Any isStrict other than "true" or "false" matches no
		// assignment. Duplicates appear when roles share ancestors and are removed by callers.
		// Returns "" when nothing matches or MQL fails.
		try {
			String delim = ",";
			String queryPerson = "print person $1 select $2 $3 $4 dump $5";
			String role1 = "assignment[ctx::*].role";
			String prj1 = "assignment[ctx::*].project";
			String org1 = "assignment[ctx::*].org";
			String strResult = MqlUtil.mqlCommand(context, queryPerson, user, role1, prj1, org1, delim).trim();
			String[] assignments = strResult.split(delim);
			// Three selectables dumped in sequence, so the answer splits into thirds: roles, then
			// projects, then organizations, paired by position; e.g. "R1,P1,O1" is one assignment.
			int tabLen = assignments.length / 3;
			String[] ctxtRoles = new String[tabLen];
			String[] ctxtPrjs = new String[tabLen];
			String[] ctxtOrgs = new String[tabLen];
			for (int i = 0; i < tabLen; i++) {
				ctxtRoles[i] = assignments[i].trim();
				ctxtPrjs[i] = assignments[i+tabLen].trim(); 
				ctxtOrgs[i] = assignments[i+tabLen*2].trim(); 
			}

			queryPerson = "print person $1 select $2 $3 $4 dump $5";
			role1 = "assignment.roleassignment.role";
			prj1 = "assignment.roleassignment.project";
			org1 = "assignment.roleassignment.org";
			strResult = MqlUtil.mqlCommand(context, queryPerson, user, role1, prj1, org1, delim).trim();
			assignments = strResult.split(delim);
			tabLen = assignments.length / 3;
			String[] roleRoles = new String[tabLen];
			String[] rolePrjs = new String[tabLen];
			String[] roleOrgs = new String[tabLen];
			for (int i = 0; i < tabLen; i++) {
				roleRoles[i] = assignments[i].trim();
				rolePrjs[i] = assignments[i+tabLen].trim(); 
				roleOrgs[i] = assignments[i+tabLen*2].trim(); 
			}

			// ctx:: entries come first and role-assignment entries after, in the same order in all
			// three merged arrays, so index i still describes one assignment.
			String[] allRoles = new String[ctxtRoles.length + roleRoles.length];
			System.arraycopy(ctxtRoles, 0, allRoles, 0, ctxtRoles.length);
			System.arraycopy(roleRoles, 0, allRoles, ctxtRoles.length, roleRoles.length);
			// Merge for later use
			String[] allPrjs = new String[ctxtPrjs.length + rolePrjs.length];
			System.arraycopy(ctxtPrjs, 0, allPrjs, 0, ctxtPrjs.length);
			System.arraycopy(rolePrjs, 0, allPrjs, ctxtPrjs.length, rolePrjs.length);
			String[] allOrgs = new String[ctxtOrgs.length + roleOrgs.length];
			System.arraycopy(ctxtOrgs, 0, allOrgs, 0, ctxtOrgs.length);
			System.arraycopy(roleOrgs, 0, allOrgs, ctxtOrgs.length, roleOrgs.length);

			HashMap<String, String> hshTest = new HashMap<String, String>();
			String authRoles = "";
			for (int i = 0; i < allRoles.length; i++) {
		   		if( ("true".equalsIgnoreCase(isStrict)
						&& project.equals(allPrjs[i]) && organization.equals(allOrgs[i]) )
						|| ("false".equalsIgnoreCase(isStrict)
						&& project.equals(allPrjs[i]) ) ) {
	    			// Each distinct role is printed once; a second matching assignment of the same
	    			// role adds nothing.
	    			if(null == hshTest.get(allRoles[i])) {
	    				String strResult1 = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3", allRoles[i], "ancestor", delim).trim();
	    				if (!"".equals(strResult1)) {
	    	    			if (!"".equals(authRoles)) {
	    	    				authRoles = authRoles + delim + strResult1;
	    	    			} else {
	    	    				authRoles = strResult1;
	    	    			}
	    				}
	    				hshTest.put(allRoles[i], "true");
	    			}
				}
			}
			return authRoles.trim();				
		}
		catch(MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace(System.out);
		}
		return "";
	}

	public boolean UserHasAuthoringCredentials (Context context, String objId, String owner, String project, String organization, String creationRole, String isStrictOwnership) throws Exception
	{
		// Decides whether owner may author content in the given project and organization. With no
		// creation role on the policy, the owner's authoring roles must give create or all access
		// in the object's policy, evaluated on objId; otherwise one of the comma-listed creation
		// roles must be among those roles. No matching assignment, or MQL failure, gives false.
		try {
			if("".equals(creationRole)) {
				// No creation role defined: any authoring role of the credentials having create access on the object is enough
				String authRoles = getAuthoringRolesFromCredentials(context, isStrictOwnership, owner, project, organization);
				if ("".equals(authRoles.trim())) {
					// User has no authoring roles, so it is not able to create content
					return false;
				}
				// Remove duplicate of roles
				String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
				authRoles = allRoles[0];
				for(int j = 1; j < allRoles.length; j++) {
		    				authRoles = authRoles + "," + allRoles[j];
		    			}
				String strCommand = "eval expression $1 on bus $2 dump";
				// The ~~ tests are wildcard matches on the access lists, so create or all access
				// granted to those roles in a state of the policy makes the answer true.
				String expr = "policy.state.user[" + authRoles + "].access ~~ *create* || policy.state.user[" + authRoles + "].access ~~ *all*";
				String strResult = MqlUtil.mqlCommand(context, false, false, strCommand, true, new String[] { expr, objId }).trim();
				if("true".equalsIgnoreCase(strResult)) {
					return true;
				}
				return false;
			}

			// Read credentials of user
			String authRoles = getAuthoringRolesFromCredentials(context, isStrictOwnership, owner, project, organization);
			// Same credential lookup as above, this time compared with the policy's creation
			// roles.
			if ("".equals(authRoles.trim())) {
				// User has no authoring roles, so it is not able to create content
				return false;
			}
			
			boolean usrHasCredential = false;
			// Remove duplicate of roles
			String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
			// Compare with creation roles
			String[] arrCreationRole = creationRole.split(",");

			for(int j = 0; j < arrCreationRole.length && !usrHasCredential; j++) {
				if(Arrays.asList(allRoles).contains(arrCreationRole[j])) {
					usrHasCredential = true;
				}
			}

			return usrHasCredential;				
		}
		catch(MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace(System.out);
		}
		return false;
	}
	
	// Whether login user is able to change the given dimension
	public boolean UserCanChangePOVDimension(Context context, String user, String org, String proj, String roleExpr, String isStrict) throws Exception
	{
		// Decides whether the user may change an ownership dimension; roleExpr is a comma list of
		// symbolic role names resolved through PropertyUtil. A project administrator role present
		// in both the allowed list and the active role passes when the user administrates proj.
		// Otherwise, if the allowed list contains VPLMProjectLeader, the entries from that one
		// onward are compared with the user's roles, from the current context or, in multi-context
		// mode, from credentials on org and proj. MQL failure gives false.
		try {
			// default result
			boolean ok = false;

			String tmp, roleName = "";

			// prepare a string list 
			String delim = ",";
			// splitting tmp string into a string list
			StringList sL = FrameworkUtil.split(roleExpr, delim);
			for(int i = 0; i < sL.size(); i++){
				tmp = PropertyUtil.getSchemaProperty(context, sL.get(i).trim());
				_log.debug("UserCanChangePOVDimension - RoleOrg: {} - {}", sL.get(i).trim(), tmp);
				// Example: "role_A, role_B" resolves to "RA,RB"; an empty list resolves to "" and
				// denies the change.
				if (i == 0) {
					roleName = tmp;
				}else{
					roleName = roleName + delim + tmp;
				}					
			}
			
			// If no role is specified the change is not allowed
			if("".equals(roleName)){
				return ok;
			}
	
			// Retrieve current security context
			String activeRole  = context.getRole();
			if(null == activeRole && "".equals(activeRole)){
				_log.debug("UserCanChangePOVDimension - Internal ERROR: No active credential found");
				return false;
			}
			
			// Both tests are substring searches in the joined allowed-role names.
			int adm = roleName.indexOf("VPLMProjectAdministrator");
			int ldr = roleName.indexOf("VPLMProjectLeader");
			
			if(adm != -1 && activeRole.indexOf("VPLMProjectAdministrator") != -1) {
				ok = UserCanAdministratePrjOnly(context, user, proj);
			}
			if(!ok && ldr != -1) {
				String Expression = PropertyUtil.getSchemaProperty(context, "expression_MultiContextualAuthoringAbility");
				// expression_MultiContextualAuthoringAbility "false" limits the user to the
				// current security context; any other value reads all credentials on org and proj.
				String strMultiContext = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", new String[]{ Expression, "value" }).trim();
				String delim2 = ",";
				// And check user has the role
				String[] ldrRoles = roleName.substring(ldr).split(delim2);
				String[] userRoles = null;
				if("false".equalsIgnoreCase(strMultiContext)) {
					// Only current context
					userRoles = MqlUtil.mqlCommand(context, "print context select $1 $2 $3 dump $4", "role.org", "role.project", "role.role.ancestor", ",").trim().split(",");						
				} else {
					// Multi-context: role ancestors from every assignment to proj, and to org
					// under strict ownership.
					userRoles = getAuthoringRolesFromCredentials(context, isStrict, user, proj, org).trim().split(",");
				} 
				// Fewer than two entries means no usable answer, and the method ends with false.
				if (userRoles.length > 1) {
					for(int i = 0; i < ldrRoles.length; i++){
						if (Arrays.asList(userRoles).contains(ldrRoles[i])) {
							ok = true;
						}
					}
					// Check target org and proj of the current context (in multi-context, only the credentials on them are read)
					if ("false".equalsIgnoreCase(strMultiContext)) {
						ok = (userRoles[1].equals(proj) && ok && "false".equalsIgnoreCase(isStrict))
								|| (userRoles[1].equals(proj) && ok && "true".equalsIgnoreCase(isStrict) && userRoles[0].equals(org));
					}
					return ok;
				}
			}
			return ok;
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace(System.out);
		}
		return false;
	}
	
	public ArrayList<String[]> canUserChangePOV_ChecksWithUserQueryOnOwner (Context context, String[] args)
			throws Exception
	{
		ArrayList<String[]> returnList = new ArrayList<String[]>();
		try				
		{
			String[] objIds = args[0].split(",");	
			String kw = args[1];
			String prj = args[2];
			String org = args[3];
			
			// build the where clause with the key words
			String strKeywords = BuildWhereClause(kw);

			String VPLMAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			String VPLMPrjAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
			String currentSecurityContext = context.getRole();
			if(null == currentSecurityContext && "".equals(currentSecurityContext)){
				throw new MatrixException("Internal ERROR: No security context found");
			}
			
			// candidate responsibles as "name|fullname"
			Set<String> arrTmp;
			// Each list person answer line is "name|fullname"; those whole strings are the
			// candidate entries kept in arrTmp.
			if (currentSecurityContext.indexOf(VPLMAdminRole) != -1 && !"".equals(VPLMAdminRole)) {
				// user is an admin then check with all users
				String[] arrResp_ok = MqlUtil.mqlCommand(context, "list person $1 where $2 select $3 $4 dump $5",
						new String[]{"*", "(" + strKeywords + ") && hidden == FALSE && active == TRUE", "name", "fullname", "|"}).trim().split("\\n");
				arrTmp = new HashSet<String>(Arrays.asList(arrResp_ok));
			} else {
				String[] arrResp_ok = null;
				if ("".equals(prj)) {
					// get the user
					String activeUser  = context.getUser();
					if(null == activeUser && "".equals(activeUser)){
						throw new MatrixException("Internal ERROR: No user found");
					}
					// The login user's projects from ctx:: contexts and role assignments,
					// deduplicated and joined with commas for matchlist; organizations are
					// gathered the same way below.
					String userProjects = String.join(",", Arrays.asList(Arrays.stream(MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4",
							new String[]{activeUser, "assignment[ctx::*].project", "assignment.roleassignment.project", "|"}).trim().split("\\|")).distinct().toArray(String[]::new)));
					String userOrgs = String.join(",", Arrays.asList(Arrays.stream(MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4",
							new String[]{activeUser, "assignment[ctx::*].org", "assignment.roleassignment.org", "|"}).trim().split("\\|")).distinct().toArray(String[]::new)));
					// persons sharing a collaborative space or an organization with the login user
					arrResp_ok = MqlUtil.mqlCommand(context, "list person $1 where $2 select $3 $4 dump $5",
							new String[]{"*", "(" + strKeywords + ") && hidden == FALSE && active == TRUE && (assignment[ctx::*].project matchlist '" + userProjects
							+ "' ',' || assignment[ctx::*].org matchlist '" + userOrgs
							+ "' ',' || assignment.roleassignment.project matchlist '" + userProjects
							+ "' ',' || assignment.roleassignment.org matchlist '" + userOrgs + "' ',')", "name", "fullname", "|"}).trim().split("\\n");
				}
				if (!"".equals(prj)) {
					// persons assigned to the given collaborative space
					arrResp_ok = MqlUtil.mqlCommand(context, "list person $1 where $2 select $3 $4 dump $5",
							new String[]{"*", "(" + strKeywords + ") && hidden == FALSE && active == TRUE && (assignment[ctx::*].project == '"
							+ prj + "' || assignment.roleassignment.project == '" + prj + "')", "name", "fullname", "|"}).trim().split("\\n");
				}

				// Additional check in case of authoring controlled by targeted ownership 
				if(!"".equals(arrResp_ok[0]) && (currentSecurityContext.indexOf(VPLMPrjAdminRole) == -1 || "".equals(VPLMPrjAdminRole))) {
					String cmdpolicy  = "print expression $1 select $2 dump";
					String Selectable = "value";
					String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
					if ("true".equalsIgnoreCase(MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim())) {
						arrTmp = new HashSet<String>();
						Map<String, String> listPof = new HashMap<String, String>();
						for (int i = 0; i < arrResp_ok.length; i++) {
							int authorFound = 0;
							int adminFound = 0;
							int stopOpe = 0;
							Map<String, String> listAdmin = new HashMap<String, String>();
							Map<String, Map<String, String>> listEvalCtx = new HashMap<String, Map<String, String>>();
							Map<String, Map<String, String>> listCredCtx = new HashMap<String, Map<String, String>>();
							// Name part of the "name|fullname" candidate, used for the credential
							// queries.
							String responsible = arrResp_ok[i].split("\\|")[0].trim();

							StringList busselects = new StringList();
							busselects.add("organization");
							busselects.add("project");
							busselects.add("policy");
							// The objects' organization, project and policy are read in one call
							// for the whole id list.
							BusinessObjectWithSelectList lBOWS = BusinessObject.getSelectBusinessObjectData(context, objIds, busselects);
							for (int j = 0; j < lBOWS.size() && stopOpe == 0; j++) {
								BusinessObjectWithSelect objectWithSelect = lBOWS.elementAt(j);
								String objOrg = objectWithSelect.getSelectData("organization");
								String objPrj = objectWithSelect.getSelectData("project");
								String policy = objectWithSelect.getSelectData("policy");

								// Per-call caches: listPof maps a policy to its strict-ownership
								// value; the per-person maps keep administration answers per
								// project, authoring roles per project and organization, and
								// create-access evaluations per role list and policy.
								String isStrict = listPof.get(policy);
								if (null == isStrict) {
									isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);
									listPof.put(policy, isStrict);
								}

								// An empty target project or organization argument means the
								// object's current value is kept for that dimension.
								String projectName;
								if ("".equals(prj)) {
									projectName = objPrj;
								} else {
									projectName = prj;
								}
								String organization;
								if ("".equals(org)) {
									organization = objOrg;
								} else {
									organization = org;
								}

								// check whether the responsible administrates the target collaborative space
								String userAdm = listAdmin.get(projectName);
								if (null == userAdm) {
									if (UserCanAdministratePrj(context, responsible, projectName)) {
										userAdm = "true";
									} else {
										userAdm = "false";
									}
									listAdmin.put(projectName, userAdm);
								}

								// A person administrating the target project is accepted at once;
								// otherwise they need authoring roles there that give create
								// access on the object.
								if ("true".equals(userAdm)) {
									if (adminFound == 0) {
										arrTmp.add(arrResp_ok[i]);
										adminFound = 1;
									}
								} else {
									// authoring roles of the responsible in the target collaborative space
									String credRole = "";
									Map<String, String> orgproj = listCredCtx.get(projectName);
									if (null != orgproj) {
										if ("true".equalsIgnoreCase(isStrict)) {
											credRole = orgproj.get(organization);
										} else {
											// Without strict ownership the organization does not
											// matter, so one entry under "dummy" serves every
											// organization of that project.
											credRole = orgproj.get("dummy");
										}
									}
									if (null == orgproj || null == credRole) {
										String authRoles = getAuthoringRolesFromCredentials(context, isStrict, responsible, projectName, organization);
										if (!"".equals(authRoles)) {
											// Remove duplicate of roles
											String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
											credRole = allRoles[0];
											for(int k = 1; k < allRoles.length; k++) {
												credRole = credRole + "," + allRoles[k];
											}
										} else {
											credRole = "";
										}
										if (null == orgproj) {
											HashMap<String, String> listOrgProj = new HashMap<String, String>();
											if ("true".equalsIgnoreCase(isStrict)) {
												listOrgProj.put(organization, credRole);
											} else {
												listOrgProj.put("dummy", credRole);
											}
											listCredCtx.put(projectName, listOrgProj);
										} else if ("true".equalsIgnoreCase(isStrict)) {
											orgproj.put(organization, credRole);
										} else {
											orgproj.put("dummy", credRole);
										}
									}

									// if something has been found
									if (!"".equals(credRole)) {
										String authoActivity = "";
										Map<String, String> policyresponsible = listEvalCtx.get(credRole);
										if (null != policyresponsible) {
											authoActivity = policyresponsible.get(policy);
										}
										if (null == policyresponsible || null == authoActivity) {
											// Evaluated on the current object; the cached answer
											// is reused for other objects with the same policy and
											// role list.
											authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true, 
													new String[] {"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", objIds[j] }).trim();
											if (null == policyresponsible) {
												HashMap<String, String> listObjects = new HashMap<String, String>();
												listObjects.put(policy, authoActivity);
												listEvalCtx.put(credRole, listObjects);
											} else {
												policyresponsible.put(policy, authoActivity);
											}
										}
										if ("true".equalsIgnoreCase(authoActivity) && authorFound == 0) {
											arrTmp.add(arrResp_ok[i]);
											authorFound = 1;
										}
									}
								}
							}
						}
					} else {
						arrTmp = new HashSet<String>(Arrays.asList(arrResp_ok));
					}
				} else {
					arrTmp = new HashSet<String>(Arrays.asList(arrResp_ok));
				}
			}
			
			// We need now to eliminate owner(s) of selected elements
			Set<String> owners = new HashSet<String>();
			String strRead = args[0];
			// Split the object list in chunks to keep the queries small
			while (strRead.length() > 32000){
				int y = strRead.indexOf(",", 32000);
				String objBuild;
				if(y != -1){
					objBuild = strRead.substring(0,y);
					strRead = strRead.substring(y+1);
				} else {
					objBuild = strRead;
					strRead = "";
				}
				// Ids or physicalids both match; each row is type|name|revision|owner, so field 3
				// is the owner.
				String qryWhere =  "id matchlist '" + objBuild + "' ',' || physicalid matchlist '" + objBuild + "' ','";
				String[] arrOwners = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 dump $6",
						new String[]{"*", "*", "*", qryWhere, "owner", "|"}).trim().split("\\n");
				for(int i = 0; i < arrOwners.length; i++){
					owners.add(arrOwners[i].split("\\|")[3].trim());
				}
			}
			if(!"".equals(strRead)) {
				String qryWhere =  "id matchlist '" + strRead + "' ',' || physicalid matchlist '" + strRead + "' ','";
				String[] arrOwners = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 dump $6",
						new String[]{"*", "*", "*", qryWhere, "owner", "|"}).trim().split("\\n");
				for(int i = 0; i < arrOwners.length; i++){
					owners.add(arrOwners[i].split("\\|")[3].trim());
				}
			}
			
			// A single current owner is not proposed again
			if (owners.size()==1) {
				String[] arrOwners = owners.toArray(new String[owners.size()]);
				String ownerName = MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4", new String[]{ arrOwners[0], "name", "fullname", "|" }).trim();
				owners.clear();
				owners.add(ownerName);
				arrTmp.remove(String.join(",", owners));
			}

			String[] arrResp_ok = arrTmp.toArray(new String[arrTmp.size()]);
			String[] arrResp_ok_name;
			String[] arrResp_ok_kindOf;
			String[] arrResp_ok_id;

			// prepare the result
			if(null != arrResp_ok && arrResp_ok.length>0 && null != arrResp_ok[0] && !"".equals(arrResp_ok[0])){
				arrResp_ok_name = new String[arrTmp.size()];
				arrResp_ok_kindOf = new String[arrTmp.size()];
				arrResp_ok_id =  new String[arrTmp.size()];
				
				for (int i = 0; i < arrResp_ok.length; i++) {
					String[] personInfo = arrResp_ok[i].split("\\|");
					arrResp_ok_name[i] = personInfo[0].trim();
					arrResp_ok_kindOf[i] = "";
					arrResp_ok_id[i] = "";					
					if (personInfo.length > 1) {
						// Example: full name "abc_42" gives kind "abc" and id "42"; a full name
						// without '_' gives the whole name as kind and an empty id.
						String[] fullNameParts = personInfo[1].split("_");
						arrResp_ok_kindOf[i] = fullNameParts[0].trim();
						if (fullNameParts.length > 1) {
							arrResp_ok_id[i] = fullNameParts[1].trim();
						}
					}
				}
			} else {
				arrResp_ok_name = new String[0];
				arrResp_ok_kindOf = new String[0];
				arrResp_ok_id = new String[0];
			}
			returnList.add(arrResp_ok_name);
			returnList.add(arrResp_ok_kindOf);
			returnList.add(arrResp_ok_id);
			return returnList;
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			// Errors give three one-entry arrays, each holding an empty string.
			returnList.add(_empty_arr);
			returnList.add(_empty_arr);
			returnList.add(_empty_arr);
			return returnList;
		}
	}
	
	private String BuildWhereClause (String strKW)
	{
		// Builds an OR of name and fullname wildcard matches, one per rotation of the
		// space-separated keywords; e.g. "ab cd" gives name ~~ '*ab*cd*' || fullname ~~ '*ab*cd*'
		// || name ~~ '*cd*ab*' || fullname ~~ '*cd*ab*'. An empty keyword gives the all-wildcard
		// pattern '**'.
		String[] kws = toMatchPattern(strKW.trim()).split(" ");
		String[] whereExpr = new String[kws.length];
		// build the clause where
		for(int j = 0; j < kws.length; j++) {
			String items = ConcatItems(kws, j);
			whereExpr[j] = "name ~~ " + items + " || fullname ~~ " + items;
		}
		return String.join(" || ", whereExpr);
	}
	
	// quote and escape characters of a keyword are matched as single character wildcards
	private String toMatchPattern(String s)
	{
		// Example: a'b becomes a?b, which keeps the quote out of the quoted MQL pattern while the
		// wildcard still matches it.
		return s.replace('\'', '?').replace('"', '?').replace('\\', '?');
	}
	
	// strict search with respect to the order of the words
	private String ConcatItems(String[] a, int start)
	{
		// Joins all words with '*', starting at index start and wrapping around, framed by '*' and
		// single quotes: for {a,b,c} and start 1 the steps take b, then c at index 2, then a at
		// index 0 after wrapping, giving '*b*c*a*'.
		String result = "";
		int i = 0, k = 0;

		for (i = 0; i<a.length; i++) {
			if ("".equals(result)) {
				result = "'*" + a[start];
			} else {
				if (start + i >= a.length) {
					k = start + i - a.length;
				} else {
					k = start + i;
				}
				result = result + "*" + a[k];
			}
		}
		result = result + "*'";
		return result; 
	}
	
	public ArrayList<String[]> canUserChangePOV_ChecksWithUserQueryOnProject (Context context, String[] args)
			throws Exception
	{
		ArrayList<String[]> returnList = new ArrayList<String[]>();
		try				
		{
			String[] objIds = args[0].split(",");	
			String kw = args[1];
			String asg = args[2];
			String org = args[3];

			String VPLMAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			String VPLMPrjAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
			String currentSecurityContext = context.getRole();
			if(null == currentSecurityContext && "".equals(currentSecurityContext)){
				throw new MatrixException("Internal ERROR: No security context found");
			}
			
			Set<String> arrTmp;
			if (currentSecurityContext.indexOf(VPLMAdminRole) != -1 && !"".equals(VPLMAdminRole)) {
				// user is an admin then check with all collaborative spaces
				String[] arrResp_ok = MqlUtil.mqlCommand(context, "list role $1 where $2", new String[]{"*",
						"name ~~ '*" + toMatchPattern(kw) + "*' && isaproject == TRUE && property[SOLUTION].value == Team && hidden == FALSE"}).trim().split("\\n");
				arrTmp = new HashSet<String>(Arrays.asList(arrResp_ok));
			} else {
				// get the user
				String activeUser  = context.getUser();
				if(null == activeUser && "".equals(activeUser)){
					throw new MatrixException("Internal ERROR: No user found");
				}
				String user = activeUser;
				if (!"".equals(asg)) {
					user = asg;
				}

				String strResult = MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4",
						new String[]{user, "assignment[ctx::*].project", "assignment.roleassignment.project", "|"}).trim();
				// Projects from both assignment kinds, duplicates removed, then kept only when the
				// keyword occurs in them ignoring case; e.g. keyword "eng" keeps "Engineering" and
				// drops "Sales".
				List<String> lstProjectUser = new ArrayList<String>(Arrays.asList(Arrays.stream(strResult.split("\\|")).distinct().toArray(String[]::new)));
				lstProjectUser.removeIf(x -> !x.toLowerCase().contains(kw.toLowerCase()));
				String strResp =  String.join(",", lstProjectUser);
				
				// Narrowing applies only when projects remain and the login role does not contain
				// the project administrator role.
				if(!"".equals(strResp) && (currentSecurityContext.indexOf(VPLMPrjAdminRole) == -1 || "".equals(VPLMPrjAdminRole))) {
					String cmdpolicy  = "print expression $1 select $2 dump";
					String Selectable = "value";
					String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
					if ("true".equalsIgnoreCase(MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim())) {
						int stopOpe = 0;
						Map<String, String> listAdmin = new HashMap<String, String>();
						Map<String, Map<String, String>> listEvalCtx = new HashMap<String, Map<String, String>>();
						Map<String, Map<String, String>> listCredCtx = new HashMap<String, Map<String, String>>();
						Map<String, String> listPof = new HashMap<String, String>();
						arrTmp = new HashSet<String>();
						
					 	StringList busselects = new StringList();
					 	busselects.add("owner");
					 	busselects.add("organization");
					 	busselects.add("policy");

						BusinessObjectWithSelectList lBOWS = BusinessObject.getSelectBusinessObjectData(context, objIds, busselects);
						for (int i = 0; i < lBOWS.size() && stopOpe == 0; i++) {
							// Without a target responsible each object's own owner is checked, so
							// a project passing for any one object is proposed.
							String responsible = asg;
							String organization = org;
							BusinessObjectWithSelect objectWithSelect = lBOWS.elementAt(i);
							if ("".equals(asg)) {
								responsible = objectWithSelect.getSelectData("owner");
							}
							if ("".equals(organization)) {
								organization = objectWithSelect.getSelectData("organization");
							}
							String policy = objectWithSelect.getSelectData("policy");

							String isStrict = listPof.get(policy);
							if (null == isStrict) {
								isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);
								listPof.put(policy, isStrict);
							}
							
							// Rebuilt per object from the same joined string of candidate
							// projects.
							String[] arrResp_ok = Arrays.stream(strResp.split(",")).distinct().toArray(String[]::new);
							for (int k = 0; k < arrResp_ok.length; k++) {
								String cliquableProject = arrResp_ok[k];
								// check whether the responsible administrates the candidate collaborative space
								String userAdm = listAdmin.get(cliquableProject);
								if (null == userAdm) {
									if (UserCanAdministratePrj(context, responsible, cliquableProject)) {
										userAdm = "true";
									} else {
										userAdm = "false";
									}
									listAdmin.put(cliquableProject, userAdm);
								}
	
								if ("true".equals(userAdm)) {
									arrTmp.add(cliquableProject);
								} else {
									String credRole = "";
									Map<String, String> orgproj = listCredCtx.get(cliquableProject);
									if (null != orgproj) {
										if ("true".equalsIgnoreCase(isStrict)) {
											credRole = orgproj.get(organization);
										} else {
											credRole = orgproj.get("dummy");		
										}
									}
									
									if (null == orgproj || null == credRole) {
										String authRoles = getAuthoringRolesFromCredentials(context, isStrict, responsible, cliquableProject, organization);
										if (!"".equals(authRoles)) {
											// Remove duplicate of roles
											String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
											credRole = allRoles[0];
											for(int j = 1; j < allRoles.length; j++) {
												credRole = credRole + "," + allRoles[j];
								    			}
										} else {
											// User has no authoring roles
											credRole = "";
										}
										if (null == orgproj) {
											HashMap<String, String> listOrgProj = new HashMap<String, String>();
											if ("true".equalsIgnoreCase(isStrict)) {
												listOrgProj.put(organization, credRole);
											} else {
												listOrgProj.put("dummy", credRole);									
											}
											listCredCtx.put(cliquableProject, listOrgProj);
										} else if ("true".equalsIgnoreCase(isStrict)) {
											orgproj.put(organization, credRole);
										} else {
											orgproj.put("dummy", credRole);									
										}
									}
	
									// if something has been found
									if (!"".equals(credRole)) {
										String authoActivity = "";
										Map<String, String> policyresponsible = listEvalCtx.get(credRole);
										if (null != policyresponsible) {
											authoActivity = policyresponsible.get(policy);
										}
										if (null == policyresponsible || null == authoActivity) {
											authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true, 
													new String[] {"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", objIds[i] }).trim();
											if (null == policyresponsible) {
												HashMap<String, String> listObjects = new HashMap<String, String>();
												listObjects.put(policy, authoActivity);
												listEvalCtx.put(credRole, listObjects);
											} else {
												policyresponsible.put(policy, authoActivity);
											}
										}
	
										if ("true".equalsIgnoreCase(authoActivity)) {
											arrTmp.add(cliquableProject);
										}
									}
								}
							} 
						}
					} else {
						// Expression not "true": every keyword-matching project of the user is
						// proposed.
						arrTmp = new HashSet<String>(lstProjectUser);
					}
				} else {
					arrTmp = new HashSet<String>(lstProjectUser);
				}
			}
			
			// We need now to eliminate the collaborative space of selected elements
			Set<String> projects = new HashSet<String>();
			String strRead = args[0];

			// Split the object list in chunks to keep the queries small
			while (strRead.length()>32000){
				int y = strRead.indexOf(",", 32000);
				String objBuild;
				if(y != -1){
					objBuild = strRead.substring(0,y);
					strRead = strRead.substring(y+1);
				} else {
					objBuild = strRead;
					strRead = "";
				}
				// Rows are type|name|revision|project, so field 3 is the project.
				String qryWhere =  "id matchlist '" + objBuild + "' ',' || physicalid matchlist '" + objBuild + "' ','";
				String[] arrProjects = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 dump $6",
						new String[]{"*", "*", "*", qryWhere, "project", "|"}).trim().split("\\n");
				for(int i = 0; i < arrProjects.length; i++){
					projects.add(arrProjects[i].split("\\|")[3].trim());
				}
			}
			if(!"".equals(strRead)) {
				String qryWhere =  "id matchlist '" + strRead + "' ',' || physicalid matchlist '" + strRead + "' ','";
				String[] arrProjects = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 dump $6",
						new String[]{"*", "*", "*", qryWhere, "project", "|"}).trim().split("\\n");
				for(int i = 0; i < arrProjects.length; i++){
					projects.add(arrProjects[i].split("\\|")[3].trim());
				}
			}
			
			// remove current one to ensure user is proposed a new project
			if (projects.size()==1) {
				arrTmp.remove(String.join(",", projects));
			}
			returnList.add(arrTmp.toArray(new String[arrTmp.size()]));
			return returnList;
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			returnList.add(_empty_arr);
			return returnList;
		}
	}
	
	public ArrayList<String[]> canUserChangePOV_ChecksWithUserQueryOnOrganization (Context context, String[] args)
			throws Exception
	{
		ArrayList<String[]> returnList = new ArrayList<String[]>();
		try				
		{
			String[] objIds = args[0].split(",");	
			String kw = args[1];
			String asg = args[2];
			String prj = args[3];

			String VPLMAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			String VPLMPrjAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
			String currentSecurityContext = context.getRole();
			if(null == currentSecurityContext && "".equals(currentSecurityContext)){
				throw new MatrixException("Internal ERROR: No security context found");
			}
			
			Set<String> arrTmp;
			if (currentSecurityContext.indexOf(VPLMAdminRole) != -1 && !"".equals(VPLMAdminRole)) {
				// user is an admin then check with all organizations
				String[] arrResp_ok = MqlUtil.mqlCommand(context, "list role $1 where $2",
						new String[]{"*", "name ~~ '*" + toMatchPattern(kw) + "*' && isanorg == TRUE && hidden == FALSE"}).trim().split("\\n");
				arrTmp = new HashSet<String>(Arrays.asList(arrResp_ok));
			} else {
				// get the user
				String activeUser  = context.getUser();
				if(null == activeUser && "".equals(activeUser)){
					throw new MatrixException("Internal ERROR: No user found");
				}
				String user = activeUser;
				if (!"".equals(asg)) {
					user = asg;
				}

				String strResult = MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4",
						new String[]{user, "assignment[ctx::*].org", "assignment.roleassignment.org", "|"}).trim();
				List<String> lstOrgUser = new ArrayList<String>(Arrays.asList(Arrays.stream(strResult.split("\\|")).distinct().toArray(String[]::new)));
				lstOrgUser.removeIf(x -> !x.toLowerCase().contains(kw.toLowerCase()));
				String strResp =  String.join(",", lstOrgUser);
				
				if(!"".equals(strResp) && (currentSecurityContext.indexOf(VPLMPrjAdminRole) == -1 || "".equals(VPLMPrjAdminRole))) {
					String cmdpolicy  = "print expression $1 select $2 dump";
					String Selectable = "value";
					String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
					if ("true".equalsIgnoreCase(MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim())) {
						int stopOpe = 0;
						Map<String, String> listAdmin = new HashMap<String, String>();
						Map<String, Map<String, String>> listEvalCtx = new HashMap<String, Map<String, String>>();
						Map<String, Map<String, String>> listCredCtx = new HashMap<String, Map<String, String>>();
						Map<String, String> listPof = new HashMap<String, String>();
						arrTmp = new HashSet<String>();
						
					 	StringList busselects = new StringList();
					 	busselects.add("owner");
					 	busselects.add("project");
					 	busselects.add("policy");

						BusinessObjectWithSelectList lBOWS = BusinessObject.getSelectBusinessObjectData(context, objIds, busselects);
						for (int i = 0; i < lBOWS.size() && stopOpe == 0; i++) {
							String responsible = asg;
							String projectName = prj;
							BusinessObjectWithSelect objectWithSelect = lBOWS.elementAt(i);
							if ("".equals(asg)) {
								responsible = objectWithSelect.getSelectData("owner");
							}
							if ("".equals(projectName)) {
								projectName = objectWithSelect.getSelectData("project");
							}
							String policy = objectWithSelect.getSelectData("policy");

							String isStrict = listPof.get(policy);
							if (null == isStrict) {
								isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);
								listPof.put(policy, isStrict);
							}
							
							String[] arrResp_ok = Arrays.stream(strResp.split(",")).distinct().toArray(String[]::new);

							// check whether the responsible administrates the collaborative space
							String userAdm = listAdmin.get(projectName);
							if (null == userAdm) {
								if (UserCanAdministratePrj(context, responsible, projectName)) {
									userAdm = "true";
								} else {
									userAdm = "false";
								}
								listAdmin.put(projectName, userAdm);
							}

							// stopOpe ends the object loop once every candidate organization has
							// been proposed, since nothing is left to add.
							if ("true".equals(userAdm)) {
								// admin can do everything, so all organizations are proposed
								stopOpe = 1;
								for(int k = 0; k < arrResp_ok.length; k++){
									arrTmp.add(arrResp_ok[k]);
								}
							} else {
								for (int k = 0; k < arrResp_ok.length; k++) {
									String credRole = "";
									Map<String, String> orgproj = listCredCtx.get(projectName);
									if (null != orgproj) {
										if ("true".equalsIgnoreCase(isStrict)) {
											// Under strict ownership credentials are looked up per
											// candidate organization; otherwise one "dummy" entry
											// per project covers them all.
											credRole = orgproj.get(arrResp_ok[k]);
										} else {
											credRole = orgproj.get("dummy");		
										}
									}
									
									if (null == orgproj || null == credRole) {
										String authRoles = getAuthoringRolesFromCredentials(context, isStrict, responsible, projectName, arrResp_ok[k]);
										if (!"".equals(authRoles)) {
											// Remove duplicate of roles
											String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
											credRole = allRoles[0];
											for(int j = 1; j < allRoles.length; j++) {
												credRole = credRole + "," + allRoles[j];
								    			}
										} else {
											// User has no authoring roles
											credRole = "";
										}
										if (null == orgproj) {
											HashMap<String, String> listOrgProj = new HashMap<String, String>();
											if ("true".equalsIgnoreCase(isStrict)) {
												listOrgProj.put(arrResp_ok[k], credRole);
											} else {
												listOrgProj.put("dummy", credRole);									
											}
											listCredCtx.put(projectName, listOrgProj);
										} else if ("true".equalsIgnoreCase(isStrict)) {
											orgproj.put(arrResp_ok[k], credRole);
										} else {
											orgproj.put("dummy", credRole);									
										}
									}

									// if something has been found
									if (!"".equals(credRole)) {
										String authoActivity = "";
										Map<String, String> policyresponsible = listEvalCtx.get(credRole);
										if (null != policyresponsible) {
											authoActivity = policyresponsible.get(policy);
										}
										if (null == policyresponsible || null == authoActivity) {
											authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true, 
													new String[] {"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", objIds[i] }).trim();
											if (null == policyresponsible) {
												HashMap<String, String> listObjects = new HashMap<String, String>();
												listObjects.put(policy, authoActivity);
												listEvalCtx.put(credRole, listObjects);
											} else {
												policyresponsible.put(policy, authoActivity);
											}
										}

										if ("true".equalsIgnoreCase(authoActivity)) {
											// When organization does not matter, one authoring
											// success makes every candidate acceptable, so all are
											// added and the search stops.
											if ("false".equalsIgnoreCase(isStrict)) {
												// organization does not matter: all organizations are proposed
												stopOpe = 1;
												for(int j = 0; j < arrResp_ok.length; j++){
													arrTmp.add(arrResp_ok[j]);
												}
											} else {
												// Strict ownership: only this organization, in which
												// the responsible can author, is proposed.
												arrTmp.add(arrResp_ok[k]);
											}
										}
									}
								}
							}
						} 
					} else {
						arrTmp = new HashSet<String>(lstOrgUser);
					}
				} else {
					arrTmp = new HashSet<String>(lstOrgUser);
				}
			}
			
			// We need now to eliminate the organization of selected elements
			Set<String> orgs = new HashSet<String>();
			String strRead = args[0];

			// Split the object list in chunks to keep the queries small
			while (strRead.length()>32000){
				int y = strRead.indexOf(",", 32000);
				String objBuild;
				if(y != -1){
					objBuild = strRead.substring(0,y);
					strRead = strRead.substring(y+1);
				} else {
					objBuild = strRead;
					strRead = "";
				}
				// Rows are type|name|revision|organization.
				String qryWhere =  "id matchlist '" + objBuild + "' ',' || physicalid matchlist '" + objBuild + "' ','";
				String[] arrOrgs = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 dump $6",
						new String[]{"*", "*", "*", qryWhere, "organization", "|"}).trim().split("\\n");
				for(int i = 0; i < arrOrgs.length; i++){
					orgs.add(arrOrgs[i].split("\\|")[3].trim());
				}
			}
			if(!"".equals(strRead)) {
				String qryWhere =  "id matchlist '" + strRead + "' ',' || physicalid matchlist '" + strRead + "' ','";
				String[] arrOrgs = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 select $5 dump $6",
						new String[]{"*", "*", "*", qryWhere, "organization", "|"}).trim().split("\\n");
				for(int i = 0; i < arrOrgs.length; i++){
					orgs.add(arrOrgs[i].split("\\|")[3].trim());
				}
			}
			
			// remove current one to ensure user is proposed a new organization
			if (orgs.size()==1) {
				arrTmp.remove(String.join(",", orgs));
			}
			returnList.add(arrTmp.toArray(new String[arrTmp.size()]));
			return returnList;
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			returnList.add(_empty_arr);
			return returnList;
		}
	}

	public ArrayList<String[]> canUserChangePOV_ChecksBeforeUserChoice_New (Context context, String[] args)
			throws Exception
	{
		ArrayList<String[]> returnList = new ArrayList<String[]>();
		try				
		{
			// Outputs
			String[] arrProjs_ok = new String[args.length];
			String[] arrOrgs_ok = new String[args.length];
			String[] arrResponsibles_ok = new String[args.length];
			String[] arrMessages = new String[args.length]; // Used to display user error when transfer is not allowed
			
			// Temp
			String[] policies = new String[args.length];
			String[] projectIds = new String[args.length];
			String[] orgIds = new String[args.length];
			boolean[] arrIsAdmin = new boolean[args.length];
			
			String cmdpolicy  = "print expression $1 select $2 dump";
			String Selectable = "value";
			
			String VPLMAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			String VPLMPrjAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
			String currentSecurityContext = context.getRole();
			if(null == currentSecurityContext && "".equals(currentSecurityContext)){
				throw new MatrixException("Internal ERROR: No security context found");
			}
			
			// login user is prj admin so he can modify prj of related objects
			int prjAdmin = 0;
			// prjAdmin gates the per-project administration query below, so users without the
			// project administrator role never run it.
			if (currentSecurityContext.indexOf(VPLMPrjAdminRole) != -1 && !"".equals(VPLMPrjAdminRole)) {
				prjAdmin = 1;
			}
			
			if (currentSecurityContext.indexOf(VPLMAdminRole) != -1 && !"".equals(VPLMAdminRole)) {
				// admin can change everything
				for(int i = 0; i < args.length; i++){
					arrProjs_ok[i] = "OK";
					arrOrgs_ok[i] = "OK";
					arrResponsibles_ok[i] = "OK";
					arrMessages[i] = "";
				}
			} else {
				// Roles allowed to change the project
				String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingProject");
				// The expression value is a comma list of symbolic role names; each is resolved
				// through PropertyUtil and the real names joined, e.g. "role_A,role_B" becomes
				// "RA,RB".
				String[] arrRoles = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim().split(",");
				String rolesCanChangeProj = "";
				for(int i = 0; i < arrRoles.length; i++){
					String tmp = PropertyUtil.getSchemaProperty(context, arrRoles[i]);
					if (i == 0) {
						rolesCanChangeProj = tmp;
					}else{
						rolesCanChangeProj = rolesCanChangeProj + "," + tmp;
					}					
				}
				
				// Roles allowed to change the organization
				Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingOrganization");
				arrRoles = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim().split(",");
				String rolesCanChangeOrg = "";
				for(int i = 0; i < arrRoles.length; i++){
					String tmp = PropertyUtil.getSchemaProperty(context, arrRoles[i]);
					if (i == 0) {
						rolesCanChangeOrg = tmp;
					}else{
						rolesCanChangeOrg = rolesCanChangeOrg + "," + tmp;
					}					
				}

				// Roles allowed to change the responsible
				Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingResponsible");
				arrRoles = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim().split(",");
				String rolesCanChangeResp = "";
				for(int i = 0; i < arrRoles.length; i++){
					String tmp = PropertyUtil.getSchemaProperty(context, arrRoles[i]);
					if (i == 0) {
						rolesCanChangeResp = tmp;
					}else {
						rolesCanChangeResp = rolesCanChangeResp + "," + tmp;
					}					
				}

				// expression_RestrictTransferToResponsible "true" limits transfer to the object's
				// responsible unless the login user administrates its project.
				Expression = PropertyUtil.getSchemaProperty(context, "expression_RestrictTransferToResponsible");
				String TransferMode = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim();

				Expression = PropertyUtil.getSchemaProperty(context, "expression_MultiContextualAuthoringAbility");
				String multiContext = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim();
				
				// Login user has only one current context to consider
				String currentLoginProject = "";
				String currentLoginOrg = "";
				String currentLoginRoleAnc = "";
				if ("false".equalsIgnoreCase(multiContext)) {
					// Dumped as role, organization, project, so index 1 is the organization and
					// index 2 the project; the role's ancestors, read separately, stand for the
					// login user's authoring roles.
					String[] contextInfo = MqlUtil.mqlCommand(context, "print context select $1 $2 $3 dump $4",
							new String[]{"role.role", "role.org", "role.project", ","}).trim().split(",");
					currentLoginOrg = contextInfo[1];
					currentLoginProject = contextInfo[2];
					currentLoginRoleAnc = MqlUtil.mqlCommand(context, "print context select $1 dump $2", new String[]{"role.role.ancestor", ","}).trim();
				}
								
				// Retrieve current user
				String activeUser  = context.getUser();
				if(null == activeUser && "".equals(activeUser)){
					throw new MatrixException("Internal ERROR: No user found");
				}
			
				int canChangePrj = 0;
				int canChangeOrg = 0;
				int canChangeResp = 0;
				Map<String, String> listAdmin = new HashMap<String, String>();
				Map<String, Map<String, String>> listEvalCtx = new HashMap<String, Map<String, String>>();
				Map<String, Map<String, String>> listCredCtx = new HashMap<String, Map<String, String>>();
				Map<String, String> listPof = new HashMap<String, String>();
				
				StringList busselects = new StringList();
				busselects.add("reserved");
				busselects.add("reservedby");
				busselects.add("owner");
				busselects.add("organization");
				busselects.add("project");
				busselects.add("policy");
				// Index i of lBOWS is used together with args[i] and the output arrays.
				BusinessObjectWithSelectList lBOWS = BusinessObject.getSelectBusinessObjectData(context, args, busselects);
				for (int i = 0; i < lBOWS.size(); i++) {
					BusinessObjectWithSelect objectWithSelect = lBOWS.elementAt(i);
					String accessReserved = objectWithSelect.getSelectData("reserved");
					String reservedUser = objectWithSelect.getSelectData("reservedby");
					String owner = objectWithSelect.getSelectData("owner");
					orgIds[i] = objectWithSelect.getSelectData("organization");
					projectIds[i] = objectWithSelect.getSelectData("project");
					policies[i] = objectWithSelect.getSelectData("policy");

					String isStrict = listPof.get(policies[i]);
					if (null == isStrict) {
						isStrict = getStrictOrgOwnershipValueFromPolicy(context, policies[i]);
						listPof.put(policies[i], isStrict);
					}

					// Is the login user administrator of the collaborative space of the object
					boolean isAdmin = false;
					String userAdm = listAdmin.get(projectIds[i]);
					if (null == userAdm) {
						// Only a login user whose role contains the project administrator role is
						// tested; the answer is cached per project.
						if (prjAdmin != 0) {
							isAdmin = UserCanAdministratePrj(context, activeUser, projectIds[i]);
						} else {
							isAdmin = false;
						}
						if (isAdmin) {
							listAdmin.put(projectIds[i], "true");
						} else {
							listAdmin.put(projectIds[i], "false");
						}
					} else if ("true".equals(userAdm)) {
						isAdmin = true;
					}
					arrIsAdmin[i] = isAdmin;

					// Authoring roles of the login user for the object ownership
					int hasCreateAccess = 0;
					String credRole = "";
					Map<String, String> orgproj = listCredCtx.get(projectIds[i]);
					if (null != orgproj) {
						if ("true".equalsIgnoreCase(isStrict)) {
							credRole = orgproj.get(orgIds[i]);
						} else {
							credRole = orgproj.get("dummy");
						}
					}
					// In single-context mode the current context's role ancestors count only when
					// the object's project matches it and, under strict ownership, its
					// organization too; in multi-context mode all credentials on the object's
					// project and organization are read.
					if (null == orgproj || null == credRole) {
						String authRoles;
						if ("false".equalsIgnoreCase(multiContext)) {
							if (projectIds[i].equals(currentLoginProject) && ("true".equalsIgnoreCase(isStrict) && orgIds[i].equals(currentLoginOrg)
									|| "false".equalsIgnoreCase(isStrict))) {
								authRoles = currentLoginRoleAnc;
							} else {
								authRoles = "";
							}
						} else {
							authRoles = getAuthoringRolesFromCredentials(context, isStrict, activeUser, projectIds[i], orgIds[i]);
						}
						if (!"".equals(authRoles)) {
							// Remove duplicate of roles
							String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
							credRole = allRoles[0];
							for(int j = 1; j < allRoles.length; j++) {
								credRole = credRole + "," + allRoles[j];
							}
						} else {
							credRole = "";
						}
						if (null == orgproj) {
							HashMap<String, String> listOrgProj = new HashMap<String, String>();
							if ("true".equalsIgnoreCase(isStrict)) {
								listOrgProj.put(orgIds[i], credRole);
							} else {
								listOrgProj.put("dummy", credRole);
							}
							listCredCtx.put(projectIds[i], listOrgProj);
						} else if ("true".equalsIgnoreCase(isStrict)) {
							orgproj.put(orgIds[i], credRole);
						} else {
							orgproj.put("dummy", credRole);
						}
					}

					// The create-or-all evaluation is cached by role list and policy and computed
					// on the first object met with that pair.
					if (!"".equals(credRole)) {
						String authoActivity = "";
						Map<String, String> policyEval = listEvalCtx.get(credRole);
						if (null != policyEval) {
							authoActivity = policyEval.get(policies[i]);
						}
						if (null == policyEval || null == authoActivity) {
							authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true,
									new String[]{"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", args[i]}).trim();
							if (null == policyEval) {
								HashMap<String, String> listObjects = new HashMap<String, String>();
								listObjects.put(policies[i], authoActivity);
								listEvalCtx.put(credRole, listObjects);
							} else {
								policyEval.put(policies[i], authoActivity);
							}
						}
						if ("true".equalsIgnoreCase(authoActivity)) {
							hasCreateAccess = 1;
						}
					}

					// Order of refusals: transfer restricted to the responsible, then reservation
					// by another user, then neither administration nor create access; only users
					// with create access reach the first two, and administrators skip all three.
					if ("true".equalsIgnoreCase(TransferMode) && hasCreateAccess != 0 && !activeUser.equalsIgnoreCase(owner) && !isAdmin) {
						arrProjs_ok[i] = "KO";
						arrOrgs_ok[i] = "KO";
						arrResponsibles_ok[i] = "KO";
						arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.RestrictedToPersonResponsibleFor");
					} else if ("true".equalsIgnoreCase(accessReserved) && hasCreateAccess != 0 && !activeUser.equals(reservedUser) && !isAdmin) {
						arrProjs_ok[i] = "KO";
						arrOrgs_ok[i] = "KO";
						arrResponsibles_ok[i] = "KO";
						arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.ReservedObject");
					} else if (!isAdmin && hasCreateAccess == 0) {
						arrProjs_ok[i] = "KO";
						arrOrgs_ok[i] = "KO";
						arrResponsibles_ok[i] = "KO";
						arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.NoCreateNeitherAdminPriv");
					} else {
						String[] userRoles;
						// A project administrator is treated as holding the
						// VPLMProjectAdministrator role, matched like other roles by substring
						// against each dimension's allowed role names.
						if (isAdmin) {
							userRoles = new String[1];
							userRoles[0] = "VPLMProjectAdministrator";
						} else {
							userRoles = credRole.split(",");
						}
						// Which dimensions can be changed with the user roles
						canChangePrj = 0;
						canChangeOrg = 0;
						canChangeResp = 0;
						// The loop stops at an empty role name or once all three dimensions are
						// granted.
						for (int j = 0; j < userRoles.length && !"".equals(userRoles[j]) && (canChangePrj == 0 || canChangeOrg == 0 || canChangeResp == 0); j++) {
							if (rolesCanChangeProj.indexOf(userRoles[j]) != -1) {
								canChangePrj = 1;
							}
							if (rolesCanChangeOrg.indexOf(userRoles[j]) != -1) {
								canChangeOrg = 1;
							}
							if (rolesCanChangeResp.indexOf(userRoles[j]) != -1) {
								canChangeResp = 1;
							}
						}
						arrProjs_ok[i] = "KO";
						arrOrgs_ok[i] = "KO";
						arrResponsibles_ok[i] = "KO";
						// A dimension not granted stays KO; when at least one is granted, the
						// message is cleared.
						if (canChangePrj == 0 && canChangeOrg == 0 && canChangeResp == 0) {
							arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.CannotChangePOV");
						} else {
							if (canChangePrj != 0) {
								arrMessages[i] = "";
								arrProjs_ok[i] = "OK";
							}
							if (canChangeOrg != 0) {
								arrMessages[i] = "";
								arrOrgs_ok[i] = "OK";
							}
							if (canChangeResp != 0) {
								arrMessages[i] = "";
								arrResponsibles_ok[i] = "OK";
							}
						}
					}
				}
			}
			returnList.add(arrProjs_ok);
			returnList.add(arrOrgs_ok);
			returnList.add(arrResponsibles_ok);
			returnList.add(arrMessages);
			return returnList;
		}
		catch (Exception e) 
		{
			_log.catching(e);
			e.printStackTrace(System.out);
			returnList.add(_empty_arr);
			returnList.add(_empty_arr);
			returnList.add(_empty_arr);
			returnList.add(_empty_arr);
			return returnList;
		}
	}
	
	public ArrayList<String[]> canUserChangePOV_ChecksBeforeUserChoice (Context context, String[] args)
			throws Exception
	{
		// Returns five arrays: per-object status OK or KO, the proposed projects, organizations
		// and persons, and per-object messages. Admins get every Team project, visible
		// organization and visible person. Others get their own projects and organizations, and
		// the persons sharing one with them, as soon as one object allows that dimension, possibly
		// narrowed by the authoring expression. A value shared by every object is removed from its
		// proposal. Returns null without a security context or on MQL failure.
		try						
		{
			// Candidate targets
			String[] arrProjs_ok = null;
			String[] arrOrgs_ok = null;
			String[] arrResponsibles_ok = null;
			// Per object status and message
			String[] arrStatus = new String[args.length];
			String[] arrMessages = new String[args.length];
			ArrayList<String> validPersons = new ArrayList<String>();
			String[] policies = new String[args.length];
			String[] projectIds = new String[args.length];
			String[] orgIds = new String[args.length];
			boolean[] arrIsAdmin = new boolean[args.length];
			Set<String> setProjects = new HashSet<String>();
			Set<String> setOrgs = new HashSet<String>();
			// Current ownership of the selected objects
			Set<String> currentOwners = new HashSet<String>();
			Set<String> currentProjects = new HashSet<String>();
			Set<String> currentOrgs = new HashSet<String>();
			
			String cmdpolicy  = "print expression $1 select $2 dump";
			String Selectable = "value";

			String VPLMAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
			String VPLMPrjAdminRole = PropertyUtil.getSchemaProperty(context, "role_VPLMProjectAdministrator");
			String currentSecurityContext = context.getRole();
			if(null == currentSecurityContext || "".equals(currentSecurityContext)){
				_log.debug("canUserChangePOV_ChecksBeforeUserChoice -  Internal ERROR: No security context found");
				return null;
			}
			int prjAdmin = 0;
			if (currentSecurityContext.indexOf(VPLMPrjAdminRole) != -1 && !"".equals(VPLMPrjAdminRole)) {
				prjAdmin = 1;
			}
			
			if (currentSecurityContext.indexOf(VPLMAdminRole) != -1 && !"".equals(VPLMAdminRole)) {
				// user is an admin then propose all collaborative spaces, organizations and persons
				String[] allProjects = MqlUtil.mqlCommand(context, "list role $1 where $2",
						new String[]{"*", "isaproject == TRUE && property[SOLUTION].value == Team"}).trim().split("\\n");
				String[] allOrgs = MqlUtil.mqlCommand(context, "list role $1 where $2",
						new String[]{"*", "isanorg == TRUE && hidden == FALSE"}).trim().split("\\n");
				arrResponsibles_ok = MqlUtil.mqlCommand(context, "list person $1 where $2", new String[]{"*", "hidden == FALSE"}).trim().split("\\n");
				if (null != allProjects) {
					setProjects = new HashSet<String>(Arrays.asList(allProjects));
				}
				if (null != allOrgs) {
					setOrgs = new HashSet<String>(Arrays.asList(allOrgs));
				}
				String objList = "";
				String[] firstInfos = null;
				// The object ids are joined with commas for matchlist, and the first object's
				// owner, project and organization are read as reference values.
				for(int i = 0; i < args.length; i++){
					arrStatus[i] = "OK";
					arrMessages[i] = "";
					if (i == 0) {
						objList = args[i];
						firstInfos = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 dump $5",
								new String[]{objList, "owner", "project", "organization", "|"}).trim().split("\\|");
					} else {
						objList = objList + "," + args[i];
					}
				}
				// A value is shared by all objects when no object has another value
				String strCommand = "eval expression $1 on temp query bus $2 $3 $4 where $5";
				// A count of zero objects differing from the first means the value is shared:
				// owners u1,u1 give 0, so u1 is later removed from the persons, while u1,u2 give 1
				// and nothing is removed.
				if ("0".equals(MqlUtil.mqlCommand(context, strCommand, new String[]{"count true", "*", "*", "*",
						"id matchlist '" + objList + "' ',' && owner != '" + firstInfos[0] + "'"}).trim())) {
					currentOwners.add(firstInfos[0]);
				}
				if ("0".equals(MqlUtil.mqlCommand(context, strCommand, new String[]{"count true", "*", "*", "*",
						"id matchlist '" + objList + "' ',' && project != '" + firstInfos[1] + "'"}).trim())) {
					currentProjects.add(firstInfos[1]);
				}
				if ("0".equals(MqlUtil.mqlCommand(context, strCommand, new String[]{"count true", "*", "*", "*",
						"id matchlist '" + objList + "' ',' && organization != '" + firstInfos[2] + "'"}).trim())) {
					currentOrgs.add(firstInfos[2]);
				}
			} else {
				// Roles allowed to change the project
				String Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingProject");
				String[] arrRoles = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim().split(",");
				String rolesCanChangeProj = "";
				for(int i = 0; i < arrRoles.length; i++){
					String tmp = PropertyUtil.getSchemaProperty(context, arrRoles[i]);
					if (i == 0) {
						rolesCanChangeProj = tmp;
					}else{
						rolesCanChangeProj = rolesCanChangeProj + "," + tmp;
					}					
				}
				
				// Roles allowed to change the organization
				Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingOrganization");
				arrRoles = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim().split(",");
				String rolesCanChangeOrg = "";
				for(int i = 0; i < arrRoles.length; i++){
					String tmp = PropertyUtil.getSchemaProperty(context, arrRoles[i]);
					if (i == 0) {
						rolesCanChangeOrg = tmp;
					}else{
						rolesCanChangeOrg = rolesCanChangeOrg + "," + tmp;
					}					
				}

				// Roles allowed to change the responsible
				Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthorizedRolesChangingResponsible");
				arrRoles = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim().split(",");
				String rolesCanChangeResp = "";
				for(int i = 0; i < arrRoles.length; i++){
					String tmp = PropertyUtil.getSchemaProperty(context, arrRoles[i]);
					if (i == 0) {
						rolesCanChangeResp = tmp;
					}else{
						rolesCanChangeResp = rolesCanChangeResp + "," + tmp;
					}					
				}

				Expression = PropertyUtil.getSchemaProperty(context, "expression_RestrictTransferToResponsible");
				String TransferMode = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim();

				Expression = PropertyUtil.getSchemaProperty(context, "expression_MultiContextualAuthoringAbility");
				String multiContext = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim();

				// Login user has only one current context to consider
				String currentLoginProject = "";
				String currentLoginOrg = "";
				String currentLoginRoleAnc = "";
				if ("false".equalsIgnoreCase(multiContext)) {
					String[] contextInfo = MqlUtil.mqlCommand(context, "print context select $1 $2 $3 dump $4",
							new String[]{"role.role", "role.org", "role.project", ","}).trim().split(",");
					currentLoginOrg = contextInfo[1];
					currentLoginProject = contextInfo[2];
					currentLoginRoleAnc = MqlUtil.mqlCommand(context, "print context select $1 dump $2", new String[]{"role.role.ancestor", ","}).trim();
				}

				// Retrieve current user
				String activeUser  = context.getUser();
				if(null == activeUser && "".equals(activeUser)){
					_log.debug("canUserChangePOV_ChecksBeforeUserChoice -  Internal ERROR: No user found");
					return null;
				}

				int userOrgsLoaded = 0;
				int userProjectsLoaded = 0;
				int personsLoaded = 0;
				int orgsProposed = 0;
				int projectsProposed = 0;
				String[] userProjects = null;
				String[] userOrgs = null;
				String[] candidatePersons = null;
				int canChangePrj = 0;
				int canChangeOrg = 0;
				int canChangeResp = 0;
				Map<String, String> listAdmin = new HashMap<String, String>();
				Map<String, Map<String, String>> listEvalCtx = new HashMap<String, Map<String, String>>();
				Map<String, Map<String, String>> listCredCtx = new HashMap<String, Map<String, String>>();
				Map<String, String> listPof = new HashMap<String, String>();

				for (int i = 0; i < args.length; i++) {
					String[] busInfos = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 $5 $6 $7 dump $8",
							new String[]{args[i], "reserved", "reservedby", "owner", "organization", "project", "policy", "|"}).trim().split("\\|");
					String accessReserved = busInfos[0];
					String reservedUser = busInfos[1];
					String owner = busInfos[2];
					orgIds[i] = busInfos[3];
					projectIds[i] = busInfos[4];
					policies[i] = busInfos[5];
					// Every object's current values are collected so that one shared by all can be
					// removed at the end.
					currentOwners.add(owner);
					currentProjects.add(projectIds[i]);
					currentOrgs.add(orgIds[i]);

					String isStrict = listPof.get(policies[i]);
					if (null == isStrict) {
						isStrict = getStrictOrgOwnershipValueFromPolicy(context, policies[i]);
						listPof.put(policies[i], isStrict);
					}

					// Is the login user administrator of the collaborative space of the object
					boolean isAdmin = false;
					String userAdm = listAdmin.get(projectIds[i]);
					if (null == userAdm) {
						if (prjAdmin != 0) {
							isAdmin = UserCanAdministratePrj(context, activeUser, projectIds[i]);
						} else {
							isAdmin = false;
						}
						if (isAdmin) {
							listAdmin.put(projectIds[i], "true");
						} else {
							listAdmin.put(projectIds[i], "false");
						}
					} else if ("true".equals(userAdm)) {
						isAdmin = true;
					}
					arrIsAdmin[i] = isAdmin;

					// Authoring roles of the login user for the object ownership
					int hasCreateAccess = 0;
					String credRole = "";
					Map<String, String> orgproj = listCredCtx.get(projectIds[i]);
					if (null != orgproj) {
						if ("true".equalsIgnoreCase(isStrict)) {
							credRole = orgproj.get(orgIds[i]);
						} else {
							credRole = orgproj.get("dummy");
						}
					}
					if (null == orgproj || null == credRole) {
						String authRoles;
						if ("false".equalsIgnoreCase(multiContext)) {
							if (projectIds[i].equals(currentLoginProject) && ("true".equalsIgnoreCase(isStrict) && orgIds[i].equals(currentLoginOrg)
									|| "false".equalsIgnoreCase(isStrict))) {
								authRoles = currentLoginRoleAnc;
							} else {
								authRoles = "";
							}
						} else {
							authRoles = getAuthoringRolesFromCredentials(context, isStrict, activeUser, projectIds[i], orgIds[i]);
						}
						if (!"".equals(authRoles)) {
							// Remove duplicate of roles
							String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
							credRole = allRoles[0];
							for(int j = 1; j < allRoles.length; j++) {
								credRole = credRole + "," + allRoles[j];
							}
						} else {
							credRole = "";
						}
						if (null == orgproj) {
							HashMap<String, String> listOrgProj = new HashMap<String, String>();
							if ("true".equalsIgnoreCase(isStrict)) {
								listOrgProj.put(orgIds[i], credRole);
							} else {
								listOrgProj.put("dummy", credRole);
							}
							listCredCtx.put(projectIds[i], listOrgProj);
						} else if ("true".equalsIgnoreCase(isStrict)) {
							orgproj.put(orgIds[i], credRole);
						} else {
							orgproj.put("dummy", credRole);
						}
					}

					if (!"".equals(credRole)) {
						String authoActivity = "";
						Map<String, String> policyEval = listEvalCtx.get(credRole);
						if (null != policyEval) {
							authoActivity = policyEval.get(policies[i]);
						}
						if (null == policyEval || null == authoActivity) {
							authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true,
									new String[]{"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", args[i]}).trim();
							if (null == policyEval) {
								HashMap<String, String> listObjects = new HashMap<String, String>();
								listObjects.put(policies[i], authoActivity);
								listEvalCtx.put(credRole, listObjects);
							} else {
								policyEval.put(policies[i], authoActivity);
							}
						}
						if ("true".equalsIgnoreCase(authoActivity)) {
							hasCreateAccess = 1;
						}
					}

					// Same refusal order as the per-dimension variant; here a refusal sets the
					// single status.
					if ("true".equalsIgnoreCase(TransferMode) && hasCreateAccess != 0 && !activeUser.equalsIgnoreCase(owner) && !isAdmin) {
						arrStatus[i] = "KO";
						arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.RestrictedToPersonResponsibleFor");
					} else if ("true".equalsIgnoreCase(accessReserved) && hasCreateAccess != 0 && !activeUser.equals(reservedUser) && !isAdmin) {
						arrStatus[i] = "KO";
						arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.ReservedObject");
					} else if (!isAdmin && hasCreateAccess == 0) {
						arrStatus[i] = "KO";
						arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.NoCreateNeitherAdminPriv");
					} else {
						int granted = 0;
						String[] userRoles;
						if (isAdmin) {
							userRoles = new String[1];
							userRoles[0] = "VPLMProjectAdministrator";
						} else {
							userRoles = credRole.split(",");
						}
						// Which dimensions can be changed with the user roles
						canChangePrj = 0;
						canChangeOrg = 0;
						canChangeResp = 0;
						for (int j = 0; j < userRoles.length && !"".equals(userRoles[j]) && (canChangePrj == 0 || canChangeOrg == 0 || canChangeResp == 0); j++) {
							if (rolesCanChangeProj.indexOf(userRoles[j]) != -1) {
								canChangePrj = 1;
							}
							if (rolesCanChangeOrg.indexOf(userRoles[j]) != -1) {
								canChangeOrg = 1;
							}
							if (rolesCanChangeResp.indexOf(userRoles[j]) != -1) {
								canChangeResp = 1;
							}
						}
						// Assignments of the login user are read once
						if (userProjectsLoaded == 0) {
							userProjects = Arrays.stream(MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4",
									new String[]{activeUser, "assignment[ctx::*].project", "assignment.roleassignment.project", "|"}).trim().split("\\|")).distinct()
									.toArray(String[]::new);
							userProjectsLoaded = 1;
						}
						if (userOrgsLoaded == 0) {
							userOrgs = Arrays.stream(MqlUtil.mqlCommand(context, "print person $1 select $2 $3 dump $4",
									new String[]{activeUser, "assignment[ctx::*].org", "assignment.roleassignment.org", "|"}).trim().split("\\|")).distinct()
									.toArray(String[]::new);
							userOrgsLoaded = 1;
						}
						// Any granted dimension sets OK and clears the message; granted stays 0
						// only when none is.
						if (canChangePrj != 0) {
							arrStatus[i] = "OK";
							arrMessages[i] = "";
							granted = 1;
							if (projectsProposed == 0) {
								projectsProposed = 1;
								// The same user projects are proposed for every object granting a
								// project change; the first such object sets the array.
								arrProjs_ok = userProjects;
							}
						}
						if (canChangeOrg != 0) {
							arrStatus[i] = "OK";
							arrMessages[i] = "";
							granted = 1;
							if (orgsProposed == 0) {
								orgsProposed = 1;
								arrOrgs_ok = userOrgs;
							}
						}
						if (canChangeResp != 0) {
							arrStatus[i] = "OK";
							arrMessages[i] = "";
							granted = 1;
							if (personsLoaded == 0) {
								String strProjects = "";
								String strOrgs = "";
								if (userProjects != null) {
									strProjects = userProjects[0];
									for (int j = 1; j < userProjects.length; j++) {
										strProjects = strProjects + "," + userProjects[j];
									}
								}
								if (userOrgs != null) {
									strOrgs = userOrgs[0];
									for (int j = 1; j < userOrgs.length; j++) {
										strOrgs = strOrgs + "," + userOrgs[j];
									}
								}
								// persons sharing a collaborative space or an organization with the login user
								candidatePersons = MqlUtil.mqlCommand(context, "list person $1 where $2",
										new String[]{"*", "assignment[ctx::*].project matchlist '" + strProjects
										+ "' ',' || assignment[ctx::*].org matchlist '" + strOrgs
										+ "' ',' || assignment.roleassignment.project matchlist '" + strProjects
										+ "' ',' || assignment.roleassignment.org matchlist '" + strOrgs + "' ','"}).trim().split("\\n");
								personsLoaded = 1;
							}
						}
						if (granted == 0) {
							arrStatus[i] = "KO";
							arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.CannotChangePOV");
						}
					}
				}

				if (candidatePersons != null) {
					Expression = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
					// With the expression "true", proposals are rebuilt from what each candidate
					// could author; each object's targets are its current project and organization
					// plus the user's ones.
					if ("true".equalsIgnoreCase(MqlUtil.mqlCommand(context, cmdpolicy, new String[]{Expression, Selectable}).trim())) {
						String strProjects = "";
						String strOrgs = "";
						if (arrProjs_ok != null) {
							strProjects = String.join(",", arrProjs_ok);
						}
						if (arrOrgs_ok != null) {
							strOrgs = String.join(",", arrOrgs_ok);
						}
						// Keep the candidate persons having authoring privileges on a target ownership
						for (int p = 0; p < candidatePersons.length; p++) {
							int authorFound = 0;
							int adminFound = 0;
							int stopOpe = 0;
							Map<String, String> personAdmin = new HashMap<String, String>();
							Map<String, Map<String, String>> personEvalCtx = new HashMap<String, Map<String, String>>();
							Map<String, Map<String, String>> personCredCtx = new HashMap<String, Map<String, String>>();
							// Only objects whose status is OK serve as the content a candidate
							// would receive.
							for (int i = 0; i < args.length && stopOpe == 0; i++) {
								if ("OK".equals(arrStatus[i])) {
									String targetProjects;
									if ("".equals(strProjects)) {
										targetProjects = projectIds[i];
									} else {
										// Example: object project P1 with proposed P2,P1 gives
										// targets P1,P2 after duplicates are removed.
										targetProjects = projectIds[i] + "," + strProjects;
									}
									String targetOrgs;
									if ("".equals(strOrgs)) {
										targetOrgs = orgIds[i];
									} else {
										targetOrgs = orgIds[i] + "," + strOrgs;
									}
									String[] arrTargetProjects = Arrays.stream(targetProjects.split(",")).distinct().toArray(String[]::new);
									String[] arrTargetOrgs = Arrays.stream(targetOrgs.split(",")).distinct().toArray(String[]::new);
									for (int k = 0; k < arrTargetProjects.length; k++) {
										String userAdm = personAdmin.get(arrTargetProjects[k]);
										if (null == userAdm) {
											if (UserCanAdministratePrj(context, candidatePersons[p], arrTargetProjects[k])) {
												userAdm = "true";
											} else {
												userAdm = "false";
											}
											personAdmin.put(arrTargetProjects[k], userAdm);
										}
										// A candidate administrating a target project is valid,
										// and that project and all target organizations become
										// proposals.
										if ("true".equals(userAdm)) {
											if (adminFound == 0) {
												validPersons.add(candidatePersons[p]);
												adminFound = 1;
												for (int m = 0; m < arrTargetOrgs.length; m++) {
													setOrgs.add(arrTargetOrgs[m]);
												}
											}
											setProjects.add(arrTargetProjects[k]);
										} else {
											for (int m = 0; m < arrTargetOrgs.length; m++) {
												// isStrict for this policy was cached by the first
												// loop, which every OK object passed through.
												String isStrict = listPof.get(policies[i]);
												String credRole = "";
												Map<String, String> orgproj = personCredCtx.get(arrTargetProjects[k]);
												if (null != orgproj) {
													if ("true".equalsIgnoreCase(isStrict)) {
														credRole = orgproj.get(arrTargetOrgs[m]);
													} else {
														credRole = orgproj.get("dummy");
													}
												}
												if (null == orgproj || null == credRole) {
													String authRoles = getAuthoringRolesFromCredentials(context, isStrict, candidatePersons[p], arrTargetProjects[k], arrTargetOrgs[m]);
													if (!"".equals(authRoles)) {
														// Remove duplicate of roles
														String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
														credRole = allRoles[0];
														for (int n = 1; n < allRoles.length; n++) {
															credRole = credRole + "," + allRoles[n];
														}
													} else {
														credRole = "";
													}
													if (null == orgproj) {
														HashMap<String, String> listOrgProj = new HashMap<String, String>();
														if ("true".equalsIgnoreCase(isStrict)) {
															listOrgProj.put(arrTargetOrgs[m], credRole);
														} else {
															listOrgProj.put("dummy", credRole);
														}
														personCredCtx.put(arrTargetProjects[k], listOrgProj);
													} else if ("true".equalsIgnoreCase(isStrict)) {
														orgproj.put(arrTargetOrgs[m], credRole);
													} else {
														orgproj.put("dummy", credRole);
													}
												}
												if (!"".equals(credRole)) {
													String authoActivity = "";
													Map<String, String> policyEval = personEvalCtx.get(credRole);
													if (null != policyEval) {
														authoActivity = policyEval.get(policies[i]);
													}
													if (null == policyEval || null == authoActivity) {
														authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true,
																new String[]{"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", args[i]}).trim();
														if (null == policyEval) {
															HashMap<String, String> listObjects = new HashMap<String, String>();
															listObjects.put(policies[i], authoActivity);
															personEvalCtx.put(credRole, listObjects);
														} else {
															policyEval.put(policies[i], authoActivity);
														}
													}
													// An authoring success validates the candidate and
													// proposes the project, with the one organization
													// tested or, when organization does not matter, all
													// target organizations.
													if ("true".equalsIgnoreCase(authoActivity)) {
														if (authorFound == 0) {
															validPersons.add(candidatePersons[p]);
															authorFound = 1;
														}
														setProjects.add(arrTargetProjects[k]);
														if ("false".equalsIgnoreCase(isStrict)) {
															for (int n = 0; n < arrTargetOrgs.length; n++) {
																setOrgs.add(arrTargetOrgs[n]);
															}
														} else {
															setOrgs.add(arrTargetOrgs[m]);
														}
													}
												}
											}
										}
									}
								}
							}
						}
						// With no valid person arrResponsibles_ok stays null, which gives an empty
						// person proposal.
						if (validPersons.size() > 0) {
							arrResponsibles_ok = validPersons.toArray(new String[validPersons.size()]);
						}
					} else {
						// Without the authoring expression, all candidates and the proposed
						// projects and organizations are kept as loaded.
						arrResponsibles_ok = candidatePersons;
						if (null != arrProjs_ok) {
							setProjects = new HashSet<String>(Arrays.asList(arrProjs_ok));
						}
						if (null != arrOrgs_ok) {
							setOrgs = new HashSet<String>(Arrays.asList(arrOrgs_ok));
						}
					}
				} else {
					if (null != arrProjs_ok) {
						setProjects = new HashSet<String>(Arrays.asList(arrProjs_ok));
					}
					if (null != arrOrgs_ok) {
						setOrgs = new HashSet<String>(Arrays.asList(arrOrgs_ok));
					}
				}
			}
			
			Set<String> setPersons;
			if (null != arrResponsibles_ok) {
				setPersons = new HashSet<String>(Arrays.asList(arrResponsibles_ok));
			} else {
				setPersons = new HashSet<String>();
			}
			// A value shared by all selected objects is not proposed again
			if (currentOwners.size() == 1) {
				setPersons.remove(String.join(",", currentOwners));
			}
			if (currentProjects.size() == 1) {
				setProjects.remove(String.join(",", currentProjects));
			}
			if (currentOrgs.size() == 1) {
				setOrgs.remove(String.join(",", currentOrgs));
			}
			ArrayList<String[]> returnList = new ArrayList<String[]>();
			// Result order: statuses, projects, organizations, persons, messages.
			returnList.add(arrStatus);
			returnList.add(setProjects.toArray(new String[setProjects.size()]));
			returnList.add(setOrgs.toArray(new String[setOrgs.size()]));
			returnList.add(setPersons.toArray(new String[setPersons.size()]));
			returnList.add(arrMessages);
			return returnList;
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			return null;
		}
	}
    	
	public ArrayList<String[]> canUserChangePOV_ChecksAfterUserChoice(Context context, String[] args)
			throws Exception 
	{
		// Unpacks args: a comma list of object ids, then the chosen owner, project and
		// organization, each possibly empty.
		return canUserChangePOV_ChecksWithUserChoice(context, args[0].split(","), args[1], args[2], args[3]);
	}

	public ArrayList<String[]> canUserChangePOV_ChecksWithUserChoice (Context context, String[] objects, String target_owner, String target_cs, String target_org)
	throws Exception
	{
		// Checks per object that the chosen ownership can hold it: with
		// expression_AuthoringPrivilegesOnTargetOwnership "true", the target owner must
		// administrate the target project or have authoring roles giving create access on the
		// object under that ownership; otherwise every object is OK. Empty targets take the
		// object's current value. Returns status and message arrays aligned with objects, or null
		// on MQL failure or an ownership answer without four fields.
		try				
		{
			String[] arrStatus = new String[objects.length];
			String[] arrMessages = new String[objects.length];
			
			String cmdpolicy = "print expression $1 select $2 dump";
			String Expression  = PropertyUtil.getSchemaProperty(context, "expression_AuthoringPrivilegesOnTargetOwnership");
			String EvalRes  = MqlUtil.mqlCommand(context, cmdpolicy, new String[]{ Expression, "value" }).trim();
			
			Map<String, String> listAdmin = new HashMap<String, String>();
			Map<String, String> listPof = new HashMap<String, String>();
			// roles -> policy -> project -> organization (or dummy) -> evaluation
			Map<String, Map<String, Map<String, Map<String, String>>>> listEvalCtx = new HashMap<String, Map<String, Map<String, Map<String, String>>>>();
			int stopOpe = 0;

			for(int i = 0; i < objects.length && stopOpe == 0; i++) {
				String owner = target_owner;
				String projectName = target_cs;
				String organization = target_org;
				String[] arrTmpInfos = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 $5 dump $6",
						new String[]{objects[i], "organization", "project", "owner", "policy", "|"}).trim().split("\\|");
				// Four values expected: organization, project, owner, policy.
				if (arrTmpInfos.length != 4) {
					throw new MatrixException("ERROR: Incomplete BO ownership");
				}
				String policy = arrTmpInfos[3];
				// Keep the current ownership for the dimensions not chosen
				if ("".equals(target_owner) || "".equals(target_cs) || "".equals(target_org)) {
					if ("".equals(target_org)) {
						organization = arrTmpInfos[0];
					}
					if ("".equals(target_cs)) {
						projectName = arrTmpInfos[1];
					}
					if ("".equals(target_owner)) {
						owner = arrTmpInfos[2];
					}
				}
				// Starts as refused; only the checks below can set OK.
				arrStatus[i] = "KO";
				arrMessages[i] = GetTranslatedMessage(context, "OOTBParameterization.CheckChangePOV.Notice.NoPrivOnTargetPOV");
				if ("true".equalsIgnoreCase(EvalRes)) {
					boolean isAdmin = false;
					String userAdm = listAdmin.get(projectName);
					if (null == userAdm) {
						// Administration answers are cached by project for the rest of the call.
						isAdmin = UserCanAdministratePrj(context, owner, projectName);
						if (isAdmin) {
							listAdmin.put(projectName, "true");
						} else {
							listAdmin.put(projectName, "false");
						}
					} else if ("true".equals(userAdm)) {
						isAdmin = true;
					}
					int hasCreateAccess = 0;
					if (!isAdmin) {
						String isStrict = listPof.get(policy);
						if (null == isStrict) {
							isStrict = getStrictOrgOwnershipValueFromPolicy(context, policy);
							listPof.put(policy, isStrict);
						}
						String authRoles = getAuthoringRolesFromCredentials(context, isStrict, owner, projectName, organization);
						// A user without authoring roles is evaluated with the placeholder "empty"
						// inside user[...], which is also its cache key.
						if ("".equals(authRoles)) {
							authRoles = "empty";
						}
						// Remove duplicate of roles
						String[] allRoles = Arrays.stream(authRoles.split(",")).distinct().toArray(String[]::new);
						String credRole = allRoles[0];
						for (int j = 1; j < allRoles.length; j++) {
							credRole = credRole + "," + allRoles[j];
						}
						String authoActivity = "";
						Map<String, String> orgEval = null;
						Map<String, Map<String, String>> projectEval = null;
						Map<String, Map<String, Map<String, String>>> policyEval = listEvalCtx.get(credRole);
						if (null != policyEval) {
							projectEval = policyEval.get(policy);
							if (null != projectEval) {
								orgEval = projectEval.get(projectName);
								if (null != orgEval) {
									if ("true".equalsIgnoreCase(isStrict)) {
										authoActivity = orgEval.get(organization);
									} else {
										authoActivity = orgEval.get("dummy");
									}
								}
							}
						}
						// The evaluation is cached by role list, policy, project and organization,
						// or "dummy" when organization does not matter, and reused for later
						// objects with the same combination.
						if (null == policyEval || null == projectEval || null == orgEval || null == authoActivity) {
							authoActivity = MqlUtil.mqlCommand(context, false, false, "eval expression $1 on bus $2 dump", true,
									new String[]{"policy.state.user[" + credRole + "].access ~~ *create* || policy.state.user[" + credRole + "].access ~~ *all*", objects[i]}).trim();
							if (null == orgEval) {
								orgEval = new HashMap<String, String>();
							}
							if ("true".equalsIgnoreCase(isStrict)) {
								orgEval.put(organization, authoActivity);
							} else {
								orgEval.put("dummy", authoActivity);
							}
							if (null == projectEval) {
								projectEval = new HashMap<String, Map<String, String>>();
							}
							projectEval.put(projectName, orgEval);
							if (null == policyEval) {
								policyEval = new HashMap<String, Map<String, Map<String, String>>>();
							}
							policyEval.put(policy, projectEval);
							listEvalCtx.put(credRole, policyEval);
						}
						if ("true".equalsIgnoreCase(authoActivity)) {
							hasCreateAccess = 1;
						}
					}
					if (isAdmin || hasCreateAccess != 0) {
						arrStatus[i] = "OK";
						arrMessages[i] = "";
					}
				} else {
					arrStatus[i] = "OK";
					arrMessages[i] = "";
				}
			}
			ArrayList<String[]> returnList = new ArrayList<String[]>();
			returnList.add(arrStatus);
			returnList.add(arrMessages);
			return returnList;
		}
	    catch (MatrixException e) {	        
			_log.catching(e);
			e.printStackTrace(System.out);
			return null;
	    }
	}

	public void AutoLockStrictLockingRel(Context context, String[] args) throws Exception 
	{
		// Reserves a relationship, args being its id and its from and to object ids, when both
		// ends use VPLM_SMB_Definition or VPLM_SMB_Definition_Document and the from object is not
		// in PRIVATE. User Agent and system users are skipped, and errors are logged without
		// blocking.
		try
		{
			// check number of arguments
			if (args == null || args.length < 3) {
	     		throw new MatrixException("ERROR : Illegal Argument");
	     	}
			String RelId = args[0];
			String FrId = args[1];
			String ToId = args[2];
		
			_log.debug("AutoLockStrictLockingRel - RelId = {}", RelId);
			_log.debug("AutoLockStrictLockingRel - FrId = {}", FrId);
			_log.debug("AutoLockStrictLockingRel - ToId = {}", ToId);

			// Useful during initial load
			if (context.getUser().equalsIgnoreCase(STR_USER_UA)) {
				return;
			}
			// The person's system flag prints TRUE for system users, who also skip the
			// reservation.
			if (MqlUtil.mqlCommand(context, "print person $1 select $2 dump;", new String[]{ context.getUser(), "system" }).equalsIgnoreCase("TRUE") ) {
				return;
			}

			String ToPolicy = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;", new String[]{ ToId, "policy" }).trim();
			// Dumped as policy|current, so index 0 is the from policy and index 1 its state.
			String[] FrInfos = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 dump $4;", new String[]{ FrId, "policy", "current", "|" }).trim().split("\\|");
			
			_log.debug("AutoLockStrictLockingRel - ToPolicy = {}", ToPolicy);
			_log.debug("AutoLockStrictLockingRel - FrPolicy = {}", FrInfos[0]);
			_log.debug("AutoLockStrictLockingRel - FrCurrent = {}", FrInfos[1]);
		
			// Reserve the relationship when both ends are governed by a supported policy - State PRIVATE of FROM excluded
			if ((SUPPORTED_3DSHAPE_POLICY.equals(ToPolicy) || "VPLM_SMB_Definition_Document".equals(ToPolicy)) 
					&& (SUPPORTED_3DSHAPE_POLICY.equals(FrInfos[0]) || "VPLM_SMB_Definition_Document".equals(FrInfos[0])) 
					&& !"PRIVATE".equals(FrInfos[1]) ) {
				Relationship relationship = new Relationship(RelId);
				if (relationship != null) {
					// Opened before reserve and update and closed in finally, so the relationship
					// is released even when reserving fails.
					relationship.open(context);
					try {
						relationship.reserve(context, "");
						relationship.update(context);
					} finally {
						relationship.close(context);
					}
				}
			}
		}
		catch(MatrixException e) 
		{
			_log.catching(e);
	    }
	}
	
	public void AutoLockStrictLocking(Context context, String[] args) throws Exception 
	{
		// Reserves the object created, revised or copied by the current event when its policy is
		// one of the two supported ones and the matching auto-promote expression is "true". args
		// are the event name and the policy. The object is identified by environment variables:
		// TYPE, NAME, REVISION, VAULT and OBJECTID on create, NEWREV on revisions, NEWNAME, NEWREV
		// and NEWVAULT on copy. Errors are only logged.
		try
		{
			// check number of arguments
			if (args == null || args.length < 2) {
	     		throw new MatrixException("ERROR : Illegal Argument");
	     	}
			String event = args[0];
			String policy = args[1];
		
			_log.debug("AutoLockStrictLocking - Event = {}", event);
			_log.debug("AutoLockStrictLocking - Policy = {}", policy);
			_log.debug("AutoLockStrictLocking - User = {}", context.getUser());
            
            // Useful during initial load
			if (context.getUser().equalsIgnoreCase(STR_USER_UA)) {
				return;
			}
			if (MqlUtil.mqlCommand(context, "list person $1 select $2 dump;", new String[]{ context.getUser(), "system" }).equalsIgnoreCase("TRUE") ) {
				return;
			}
			
			// Useful only for content having Def / Brl policies
			if (!SUPPORTED_3DSHAPE_POLICY.equals(policy) && !"VPLM_SMB_Definition_Document".equals(policy)) {
				return;
			}
			int STRICT_SOLVE = 1;
			
			if(STRICT_SOLVE==1) 
			{
				String objId = "";
				String type = "";
				String name  = "";
				String rev  = "";
				String vault = "";

				// The event name selects which environment variables identify the object.
				if( event.equalsIgnoreCase("create") )
				{
					type = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "TYPE" });
					name = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "NAME" });
					rev  = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "REVISION" });
					vault = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "VAULT" });
					objId = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "OBJECTID" });
				}
				else if( event.equalsIgnoreCase("majorrevision") || event.equalsIgnoreCase("revision") )
				{
					type = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "TYPE" });
					name = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "NAME" });
					rev  = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "NEWREV" });
					vault = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "VAULT" });
				}
				else if( event.equalsIgnoreCase("copy") )
				{
					type = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "TYPE" });
					name = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "NEWNAME" });
					rev  = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "NEWREV" });
					vault = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "NEWVAULT" });
				}
				else
				{
					// Any other event raises an error that the catch below only logs.
					throw new MatrixException( "ERROR: Unhandled trigger event");
				}

				_log.debug("AutoLockStrictLocking - Type = {}", type);
				_log.debug("AutoLockStrictLocking - Name = {}", name);
				_log.debug("AutoLockStrictLocking - Rev  = {}", rev);
				_log.debug("AutoLockStrictLocking - Vlt  = {}", vault);
				_log.debug("AutoLockStrictLocking - Id   = {}", objId);

				// OBJECTID is read only on create and is not checked here; the other four must all
				// be set.
				if(type.equals("") || name.equals("") || rev.equals("") || vault.equals(""))
				{
					throw new MatrixException("ERROR: Incomplete BO definition");
				}

				// On create the object is read by id; after a revision or copy it is read by type,
				// name and new revision.
				String majorRev;
				if( event.equalsIgnoreCase("create") ) {
					majorRev = GetMajorRev(context, objId);
				} else {
					majorRev = GetMajorRev(context, type, name, rev);
				}
				if( majorRev.equals("") ){
					throw new MatrixException("ERROR: Empty major revision");
				}
				
				boolean ExM = false;
				if( event.equalsIgnoreCase("create") ) {
					ExM = ExistMinorRevision(context, objId);
				} else {
					ExM = ExistMinorRevision(context, type, name, rev, majorRev);
				}
				
				// An object without other minor revisions counts as a first minor: ExM false
				// reserves only when VPLMAutoPromoteFirstMinorRev is true, ExM true only when
				// VPLMAutoPromoteNextMinorRev is true.
				boolean FirstMinorProcessActive = IsAutoPromoteActive(context, "First");
				boolean NextMinorProcessActive = IsAutoPromoteActive(context, "Next");
				
				// Reserve the object when the auto promotion applies to it
				if ( (ExM && NextMinorProcessActive) || (!ExM && FirstMinorProcessActive) )
				{
					BusinessObject ParentBO = null;
					
					if( event.equalsIgnoreCase("create") ) {
					    ParentBO = new BusinessObject(objId);
					} else {
					    ParentBO = new BusinessObject(type, name, rev, vault);
					}
					
					if ( ParentBO != null )
					{
						// Opened before reserve and update and closed in finally, so the object is
						// released even when reserving fails.
						ParentBO.open(context);
						try {
							ParentBO.reserve(context, "");
							ParentBO.update(context);
						} finally {
							ParentBO.close(context);
						}
					}
				}
			}
			else if (STRICT_SOLVE == -1) {
				throw new MatrixException("ERROR : while retrieving StrictLocking expression value");
			}
		}
		catch(MatrixException e) {
			_log.catching(e);
		}
	}

	private void AutoPromoteMinorRev(Context context, String objId, String transition) 
	{
		// Moves an object on by signature: all its signatures are unsigned, the one named by
		// transition is approved, and the object is promoted; unsigning first means no earlier
		// approval remains beside the chosen one. A failure is logged and the remaining steps are
		// skipped.
		try
		{
			boolean prettyPrintQuery = false;
			boolean logCommand = true;
			boolean backTickQuery = true;
			_log.debug("AutoPromoteMinorRev - Unsign signature ...");
			MqlUtil.mqlCommand(context, prettyPrintQuery, logCommand, "unsign businessobject $1 signature $2", backTickQuery, new String[] { objId, "all" });
			_log.debug("AutoPromoteMinorRev - Approve signature ...");
			MqlUtil.mqlCommand(context, prettyPrintQuery, logCommand, "approve businessobject $1 signature $2", backTickQuery, new String[] { objId, transition });
			_log.debug("AutoPromoteMinorRev - Promote BO ...");
			MqlUtil.mqlCommand(context, prettyPrintQuery, logCommand, "promote businessobject $1", backTickQuery, new String[] { objId });
		}
		catch (MatrixException e)
		{
			_log.catching(e);
		}
	}
	
	private boolean SkipAutoPromote(Context context) 
	{
		// True, meaning no auto promotion, for User Agent, system users, a login solution other
		// than Team, or any exception while finding out.
		try
		{
			if ( context.getUser().equalsIgnoreCase(STR_USER_UA) ) {
				_log.debug("WARNING : User Agent is the current user");
				return true;
			}

			if ( (MqlUtil.mqlCommand(context, "list person $1 select $2 dump;", new String[]{ context.getUser(), "system" })).equalsIgnoreCase("TRUE") ) {
				_log.debug("WARNING : Current user has System privileges");
				return true;
			}

			// Retrieve current login solution
			String login_sol = SolutionServices.getService(context).getSolutionAndFamilyFromContext(context).getSolutionName();

			if ( !login_sol.equalsIgnoreCase("Team") ) {
				_log.debug("WARNING : Login solution == {}", login_sol);
				return true;
			}
			
			return false;
		
		}catch (Exception e){
			_log.catching(e);
			return true;
		}
	}
	
	private boolean IsAutoPromoteActive(Context context, String which) 
	{
		// Reads the expression literally named VPLMAutoPromoteFirstMinorRev for "First" or
		// VPLMAutoPromoteNextMinorRev for "Next"; "true" and "false", ignoring case, map to
		// booleans.
		try
		{
			MQLCommand mqlc = new MQLCommand();
			String Selectable = "";
			if ( which.equalsIgnoreCase("First")) {
				Selectable = "VPLMAutoPromoteFirstMinorRev";
			}
			else if( which.equalsIgnoreCase("Next")) {
				Selectable = "VPLMAutoPromoteNextMinorRev";
			}

			mqlc.executeCommand(context, "print expression $1 select $2 dump", new String[] { Selectable, "value" });
			String EvalRes  = mqlc.getResult().trim();

			if (EvalRes.equalsIgnoreCase("true") ) {
				return true;
			} else if (EvalRes.equalsIgnoreCase("false") ) {
				return false;
			} else {
				// An unexpected value is raised and caught just below, which logs it and returns
				// false.
				throw new MatrixException("ERROR : Unsupported expression value: " + Selectable + " = " + EvalRes);
			}
		}
		catch (MatrixException e)
		{
			_log.catching(e);
			return false;
		}
	}
	
	private String GetMajorRev(Context context, String type, String name, String rev)
	{
		// Major revision of the object given by type, name and revision; "" on MQL failure, which
		// the caller turns into an error.
		try	
		{
			return MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select  $4 dump $5",new String[]{type, name, rev, "majorrevision", "|" }).trim();
		}
		catch (MatrixException e)
		{
			_log.catching(e);
			return "";
		}
		
	}
	
	private String GetMajorRev(Context context, String objId)
	{
		// Same lookup by object id.
		try	
		{
			return MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3",new String[]{ objId, "majorrevision", "|" }).trim();
		}
		catch (MatrixException e)
		{
			_log.catching(e);
			return "";
		}
	}
	
	private boolean ExistMinorRevision(Context context, String type, String name, String rev, String majorRev) throws Exception 
	{
		// True when another revision of the same type and name shares majorRev, i.e. some minor
		// revision other than rev exists; MQL errors are logged and rethrown.
		try {
			String query3 = "*";
			String delim = "|";
			String qryWhere = "majorrevision == \"" + majorRev + "\" && revision != \"" + rev + "\"";

			String qryResult = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 where $4 dump $5",new String[]{ type, name, query3, qryWhere, delim }).trim();
			if( qryResult.length()==0) return false;
			else return true;
		
		}catch (MatrixException e) {
			_log.catching(e);
			throw e;
		}
	}
	
	private boolean ExistMinorRevision(Context context, String objId) throws Exception 
	{
		// True when the object's revision differs from its firstminor, i.e. it is not the first
		// minor of its major revision; e.g. revision B.2 with first minor B.1 gives true. Errors
		// are logged and rethrown.
		try {
			String delim = "|";
			String[] arrInfo = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 dump $4",new String[] { objId, "revision", "firstminor", delim }).trim().split("\\|");
			String currentRev = arrInfo[0];
			String objFirstMinorRevision = arrInfo[1];
			
			_log.debug("ExistMinorRevision - Revision  = {}", currentRev);
			_log.debug("ExistMinorRevision - FirstMinor = {}", objFirstMinorRevision);

			if( !currentRev.equals(objFirstMinorRevision) )
				return true;
			else
				return false;

		}catch (MatrixException e) {
			
			_log.catching(e);
			throw e;
		}
	}	

	public int LoginContextApproveCheck(Context context, String[] args) throws Exception 
	{
		// Allows approval of signature args[0] on object args[1] in state args[2] only when the
		// login role's ancestors match the signature's approve list and ownership rules that
		// depend on the policy are met. Returns 0 to allow and 1 to deny; User Agent and system
		// users pass, MQL failures deny.
		try {
			if ( isUserAgentOrSystem(context) ) return 0;
			
			String sign = args[0];
			String objectId = args[1];
			String stateName = args[2];
						
			_log.debug("LoginContextApproveCheck - Signature {}= ", sign);
			_log.debug("LoginContextApproveCheck - ObjID = {}", objectId);
			_log.debug("LoginContextApproveCheck - StateName = {}", stateName);
			_log.debug("LoginContextApproveCheck - Current User = {}", context.getUser());
			_log.debug("LoginContextApproveCheck - Current Role = {}", context.getRole());
			
			// Retrieve strict ownership dependency
			String isVPLMOrg = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { objectId, "policy.property[BaselineStrictOrgOwnershipDependency].value" }).trim();
			String approve_expr = "";
			// Policy without strict organization dependency: the project must match the context
			// project unless the role derives from VPLMAdmin, and the organization is not
			// compared.
			if ("false".equals(isVPLMOrg)) {
				approve_expr = "((policy.state[" + stateName + "].signature[" + sign + "].approve == context.role.role.ancestor) && ((project == context.role.project) || (context.role.role.ancestor[VPLMAdmin] == TRUE)))";
			} else {
				String contentCategory = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { objectId, "policy.property[BaselineContentCategory].value" }).trim();
				String Expression = "";
				// With a content category, the category-specific strict-ownership expression is
				// referenced instead of the global one.
				if ("".equals(contentCategory)) {
					Expression = PropertyUtil.getSchemaProperty(context, "expression_VPLMStrictOrgOwnership");
				} else {
					Expression = PropertyUtil.getSchemaProperty(context, "expression_VPLMStrictOrgOwnership_" + contentCategory);
				}
				// Under strict ownership the context organization must also match, unless the
				// referenced expression is false or the role derives from
				// VPLMProjectAdministrator; a VPLMAdmin-derived role satisfies the whole
				// expression alone.
				approve_expr = "((policy.state[" + stateName + "].signature[" + sign + "].approve == context.role.role.ancestor) && ((project == context.role.project) && (((organization == context.role.org) || (!expression[" + Expression + "])) || (context.role.role.ancestor[VPLMProjectAdministrator] == TRUE))) || (context.role.role.ancestor[VPLMAdmin] == TRUE))";
			}

			// Evaluated on the object against the login context; only "true", ignoring case,
			// allows.
			String strResult = MqlUtil.mqlCommand(context, "eval expression $1 on bus $2", new String[] { approve_expr, objectId }).trim();
			_log.debug("LoginContextApproveCheck - EvalBol = {}", strResult);
			
			if (strResult.equalsIgnoreCase("true")) {
				return 0;
			} else {
				_log.debug("Permission denied: signature {} cannot be approved by role {}", sign, context.getRole());
				return 1;
			}
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			return 1;
		}
	}

	private boolean isUserAgentOrSystem(Context context)
	{
		// True for the User Agent user or a person whose system flag prints TRUE; MQL failure
		// gives false, so the caller's controls still run.
		try {
			if ( context.getUser().equalsIgnoreCase(STR_USER_UA) ) {
				_log.debug("User Agent is the current user");
				return true;
			}
			// Check if current user has System credentials
			if ( (MqlUtil.mqlCommand(context, "list person $1 select $2 dump;", new String[]{ context.getUser(), "system" })).equalsIgnoreCase("TRUE") ) {
				_log.debug("Current user has System privileges");
				return true;
			}
			 
			return false;
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
			return false;
		}
	}
	
	private void SendNotice(Context context, String objectId, String key) 
	{
		// Posts a notice without extra placeholder values.
		SendNotice(context, objectId, key, null);
	}
		
	private void SendNotice(Context context, String objectId, String key, String[] s) 
	{
		// Posts a translated message as an MQL notice; failures are only logged.
		try {
			String sendNotice = GetTranslatedMessage(context, key);
			if ( s != null && s.length>0 ) {
				// Placeholders {1}, {2}… take the entries of s in order: e.g. alert {u1,P1,O1}
				// fills {1} with u1, {2} with P1 and {3} with O1.
				for(int i=1; i<s.length+1;i++) {
					sendNotice = sendNotice.replace("{"+i+"}", s[i-1]);
				}
			}
			// {0} is replaced last, with the object's description.
			sendNotice = sendNotice.replace("{"+ 0 +"}", getObjDesc(context, objectId));
			MqlUtil.mqlCommand(context, "notice $1", new String[] { sendNotice });
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
		}		
	}

	private String GetTranslatedMessage(Context context, String key) 
	{
		// Looks the key up in emxVPLMAdministrationStringResource for the session locale.
		return EnoviaResourceBundle.getProperty(context, "emxVPLMAdministrationStringResource", context.getSession().getLocale(), key);
	}
		
	public void AutoPromoteRevision(Context context, String[] args) throws Exception 
	{
		// Promotes a new minor revision along the transition configured on its policy state. args:
		// event, object id, policy, current state, used only on create and otherwise read from the
		// object, and the kind of revision forming the property name autopromote_<kind>MinorRev.
		// Skipped for User Agent, system users and non-Team logins; no configured transition
		// leaves the object as it is.
		try{

			if(null == args || args.length < 5) {
				throw new MatrixException("ERROR: AutoPromoteRevision - Invalid arguments " + args.length);
			}
			
			String event = args[0];
			String objId = args[1];
			String policy = args[2];
			String current = args[3];
			String kindOfRev = args[4];

			_log.debug("AutoPromoteRevision - Event     = {}", event);
			_log.debug("AutoPromoteRevision - Id        = {}", objId);
			_log.debug("AutoPromoteRevision - Policy    = {}", policy);
			_log.debug("AutoPromoteRevision - Current   = {}", current);
			_log.debug("AutoPromoteRevision - KindOfRev = {}", kindOfRev);

			boolean skip = SkipAutoPromote(context);

			if (skip) return;

			String transition = "";
			if (event.equalsIgnoreCase("create")) {
				transition = GetSignature(context, objId, policy, current, kindOfRev);
			} else {
				transition = GetSignature(context, objId, policy, kindOfRev);
			}

			// An empty transition means no automatic promotion is defined from this state.
			if(transition.equals("")) {
				_log.debug("AutoPromoteRevision - The content is not promoted");
				return;
			}			

			_log.debug("AutoPromoteRevision - Transition = {}", transition);
			AutoPromoteMinorRev(context, objId, transition);
						
		} catch (MatrixException e) {
			_log.catching(e);
		}
	}
	
	private String GetSignature(Context context, String objId, String policy, String kindOfRev) 
	{
		// Reads the object's current state and delegates; MQL failure gives "", meaning no
		// promotion.
		try {
			String StateRes2 = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { objId, "current" }).trim();

			return GetSignature(context, objId, policy, StateRes2, kindOfRev);
		
		} catch (MatrixException e) {
			_log.catching(e);
			return "";
		}
	}
	
	private String GetSignature(Context context, String objId, String policy, String current, String kindOfRev) 
	{
		// Returns the name of the signature of state current whose branch leads to the state named
		// by its property autopromote_<kindOfRev>MinorRev, or "" when the property is unset, the
		// state has no signature or no branch matches.
		try {
			String result = "";
			String toFind = "";
			String delim = "|";
			
			// Find Transition
			String cmd = "print policy $1 select $2 dump";
			// Example: current IN_WORK and kindOfRev First read property autopromote_FirstMinorRev
			// on state IN_WORK, whose value names the target state.
			String selectable = "state[" + current + "].property[autopromote_" + kindOfRev + "MinorRev].value";
			
			String StateRes =  MqlUtil.mqlCommand(context, cmd, new String[] { policy, selectable }).trim();
			
			_log.debug("GetSignature - QryResult2 = {}", StateRes);
			
			toFind = StateRes;
			if( toFind.equals("") )
			{
				_log.debug("WARNING: No target state found from state " + current );
				return "";
			}

			// Get Signature Names and Signature Branch Names
			cmd = "print policy $1 select $2 $3 dump $4";
			// Two selectables dumped with '|': all branch names, then all signature names, so n
			// signatures give 2n values and 2n-1 pipes.
			selectable = "state[" + current + "].signature.branch.name";
			String selectable2 = "state[" + current + "].signature.name";
			
			String strResult =  MqlUtil.mqlCommand(context, cmd, new String[] { policy, selectable, selectable2, delim }).trim();
			
			_log.debug("GetSignature - QryResult3 = {}", strResult);
			int i = strResult.indexOf(delim, 0);
			
			// If no signature is defined return empty string
			if ( i < 0 ) {
				return result;
			}

			// Get properties number
			int TotPipe = 0;
			while ( i != -1 )
			{
				TotPipe++;
				i = strResult.indexOf(delim, i+1);
			}
			
			// Example: "S2|S3|sigA|sigB" has 3 pipes, so nbrBranch is 2; branches S2 and S3 pair
			// with signatures sigA and sigB, and target S3 returns sigB.
			int nbrBranch = (TotPipe+1)/2;
			
			_log.debug("GetSignature - nbrBranch = {}", nbrBranch);
			_log.debug("GetSignature - TotPipe = {}", TotPipe);
			String[] BranchNames = new String[nbrBranch];
			String[] SigNames = new String[nbrBranch];

			i = 0;
			// Get strings between the pipes
			int j = 0;
			// The first value is read before the loop; after nbrBranch values the rest are
			// signatures, and the last one, with no pipe after it, runs to the end of the text.
			int k = strResult.indexOf(delim, i);
			BranchNames[j] = strResult.substring(i,k);
			while ( k != -1 )
			{
				j++;
				i = k+1;
				k = strResult.indexOf(delim, i);
				if( j<nbrBranch ) {
					BranchNames[j] = strResult.substring(i,k);
				}
				else if(k>=0) {
					SigNames[j-nbrBranch] = strResult.substring(i,k);
				}
				else {
					SigNames[j-nbrBranch] = strResult.substring(i);
				}
			}

			int flag = 0;
			for(j=0;j<BranchNames.length && flag==0;j++)
			{
				// The first branch whose name equals the target state wins.
				if( BranchNames[j].equals(toFind) )
				{
					result = SigNames[j];
					flag = 1;
				}
			}
			
			_log.debug("GetSignature - Signature = {}", result);
			return result;
		
		} catch (MatrixException e) {
			_log.catching(e);
			return "";
		}
	}

	/**
	 * Builds the label used in notices: "<V_Name> <revision>" for kinds of PLMEntity and "<Title>
	 * <revision>" for other types, falling back to the name when that attribute is empty; "" on
	 * MQL failure or an answer without '|'.
	 */
	private String getObjDesc(Context context, String objectId) {
		String result = "";
		try {
			String delim = "|";
			String typeSelect = "type.kindOf";
			String nameSelect="name";
			String revisionSelect="revision";
			String vnameSelect="attribute[" + PropertyUtil.getSchemaProperty(context, "attribute_PLMEntity.V_Name") + "]";
			String titleSelect="attribute[" + PropertyUtil.getSchemaProperty(context, "attribute_Title") + "]";
			String result1 = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 $5 $6 dump $7", new String[] { objectId, typeSelect, nameSelect, revisionSelect, vnameSelect, titleSelect, delim });
			int indA, indB, indC, indD;
			indA = result1.trim().indexOf("|");
			if (indA==-1) {
				_log.debug("SendNotice - Internal ERROR");
				return result;
			}
			// Five fields, kind, name, revision, V_Name and title, are cut at successive pipes;
			// the title takes the rest, so it may itself contain '|'.
			indB = result1.indexOf(delim, indA+1);
			indC = result1.indexOf(delim, indB+1);
			indD = result1.indexOf(delim, indC+1);
			String onKindOf = result1.substring(0, indA);
			String onName = result1.substring(indA+1, indB);
			String onRevision = result1.substring(indB+1, indC);
			String onVName = result1.substring(indC+1, indD);
			String onTitle = result1.substring(indD+1);
			_log.debug("getObjDesc - KindOf = {}", onKindOf);
			_log.debug("getObjDesc - Name   = {}", onName);
			_log.debug("getObjDesc - Rev    = {}", onRevision);
			_log.debug("getObjDesc - VName  = {}", onVName);
			_log.debug("getObjDesc - Title  = {}", onTitle);
			// Example: "X|n1|A.1||T1" for a kind without PLMEntity gives "T1 A.1".
			if (onKindOf.indexOf("PLMEntity")!=-1) {
				if ("".equals(onVName)) {
					result = onName + " " + onRevision;
				} else {
					result = onVName + " " + onRevision;
				}
			} else {
				if ("".equals(onTitle)) {
					result = onName + " " + onRevision;
				} else {
					result = onTitle + " " + onRevision;
				}
			}
		}
		catch (MatrixException e) 
		{
			_log.catching(e);
		}
		return result;
	}
	
	public String getStrictOrgOwnershipValueFromPolicy(Context context, String policy) throws Exception
	{
		// Returns "false" when the policy property BaselineStrictOrgOwnershipDependency is
		// "false"; otherwise the value of expression_VPLMStrictOrgOwnership, replaced by the
		// category-specific expression when that value is "false" and the policy has a
		// BaselineContentCategory. Callers compare the answer with "true" and "false".
		try {
	    	// Retrieve content category property of the policy	
 			_log.debug("getStrictOrgOwnershipValueFromPolicy - Policy     = {}", policy);
 			String contentCategory = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", new String[] { policy, "property[BaselineContentCategory].value" }).trim();
 			_log.debug("getStrictOrgOwnershipValueFromPolicy - ContentCat = {}", contentCategory);
 			
			// Retrieve strict org ownership dependency on the policy
 			String isVPLMOrg = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", new String[] { policy, "property[BaselineStrictOrgOwnershipDependency].value" }).trim();
 			_log.debug("getStrictOrgOwnershipValueFromPolicy - StrOrgDep  = {}", isVPLMOrg);
 			if ("false".equals(isVPLMOrg)) {
 				isVPLMOrg = "false";
 			} else {
 				String Expression = PropertyUtil.getSchemaProperty(context, "expression_VPLMStrictOrgOwnership");
 				isVPLMOrg = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", new String[] { Expression, "value" }).trim();
 				// Example: category C with the global expression "false" and its category
 				// expression "true" yields "true"; a global "true" is returned without reading the
 				// category.
 				if (!"".equals(contentCategory) && "false".equalsIgnoreCase(isVPLMOrg)) {
 					Expression = PropertyUtil.getSchemaProperty(context, "expression_VPLMStrictOrgOwnership_" + contentCategory);
 					isVPLMOrg = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", new String[] { Expression, "value" }).trim();
 				}
 			}
 			_log.debug("getStrictOrgOwnershipValueFromPolicy - StrictOrgOwnership  = {}", isVPLMOrg);
 			return isVPLMOrg;
		} catch (MatrixException e) {
			_log.catching(e);
			// A failure is treated as strict ownership.
			return "true";
		}	
	}
}
