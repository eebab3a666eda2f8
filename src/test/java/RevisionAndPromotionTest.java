/*
 * Runs TeamSecurityServices methods through the launcher behind a login, either LOGIN for a
 * non-system creator or SYSTEM for a system user, plus recorded answers. The whole printed text is
 * compared. That text holds echoed mql> commands and notices, param lines for transaction
 * parameters that get set, and the method's return value: a number, or true, false or error.
 * Several methods end early for a system user, outside their policies, types or events, or when a
 * setting is empty; they then print nothing or 0. OwnershipChangeTest reuses run as its entry
 * point.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** TeamSecurityServices: revision, access, locking, promotion and approval jobs. */
class RevisionAndPromotionTest
{
	static final String LOGIN = """
			user jdoe
			role ctx::VPLMCreator.Company Name.Common Space
			> list person jdoe select system dump
			FALSE
			""";
	static final String SYSTEM = "user creator\n> list person creator select system dump\nTRUE\n";

	static String run(String host, String method, String... args) throws Exception
	{
		// The program name and method come first in the launcher arguments, followed by the
		// method's own arguments.
		String[] launcherArgs = new String[args.length + 2];
		launcherArgs[0] = "TeamSecurityServices";
		launcherArgs[1] = method;
		System.arraycopy(args, 0, launcherArgs, 2, args.length);
		return Host.run(host, launcherArgs);
	}

	static String desc(String id, String kind, String name, String rev, String vname, String title)
	{
		// Notices name an object by its V_Name, or by its Title when V_Name is empty, followed by
		// its revision. For example, desc for id-3 below prints as Spec C.1.
		return "> print bus " + id + " select type.kindOf name revision attribute[PLMEntity.V_Name] attribute[Title] dump |\n"
				+ kind + "|" + name + "|" + rev + "|" + vname + "|" + title + "\n";
	}

	@Test
	void mxMainRunsTheNamedMethodAndReturnsItsNumber() throws Exception
	{
		String host = LOGIN + """
				> print bus id-1 select policy.property[BaselineStrictOrgOwnershipDependency].value dump
				false
				> eval expression ((policy.state[IN_WORK].signature[ToFrozen].approve == context.role.role.ancestor) && ((project == context.role.project) || (context.role.role.ancestor[VPLMAdmin] == TRUE))) on bus id-1
				TRUE
				""";
		// mxMain takes the method name first and prints that method's returned number. Without the
		// strict dependency, the shorter approval expression is evaluated.
		assertEquals("0\n", run(host, "mxMain", "LoginContextApproveCheck", "ToFrozen", "id-1", "IN_WORK"));
	}

	@Test
	void loginContextApproveCheckRefusesUnlessTheStrictExpressionHolds() throws Exception
	{
		String host = LOGIN + """
				> print bus id-1 select policy.property[BaselineStrictOrgOwnershipDependency].value dump
				true
				> print bus id-1 select policy.property[BaselineContentCategory].value dump
				Design
				> eval expression ((policy.state[IN_WORK].signature[ToFrozen].approve == context.role.role.ancestor) && ((project == context.role.project) && (((organization == context.role.org) || (!expression[VPLMStrictOrgOwnership_Design])) || (context.role.role.ancestor[VPLMProjectAdministrator] == TRUE))) || (context.role.role.ancestor[VPLMAdmin] == TRUE)) on bus id-1
				FALSE
				""";
		// With the strict dependency and category Design, the expression also tests the
		// organization and the VPLMStrictOrgOwnership_Design setting. Its FALSE answer gives 1.
		assertEquals("1\n", run(host, "LoginContextApproveCheck", "ToFrozen", "id-1", "IN_WORK"));
		// A system user gets 0 with no query.
		assertEquals("0\n", run(SYSTEM, "LoginContextApproveCheck", "ToFrozen", "id-1", "IN_WORK"));
	}

	@Test
	void hasAccessFromAggregatingRefGivesTheHostsAnswerOrError() throws Exception
	{
		String command = "> eval expression majorid.bestsofar.to[VPMRepInstance].from.minorrevisions[last].current.access[modify] == TRUE on bus rep-1\n";
		assertEquals("TRUE\n", run(LOGIN + command + "TRUE\n", "HasAccessFromAggregatingRef", "rep-1", "last", "modify"));
		// An Error answer is printed as error instead of the value.
		assertEquals("error\n", run(LOGIN + command + "Error: no such object\n", "HasAccessFromAggregatingRef", "rep-1", "last", "modify"));
	}

	@Test
	void addTransactionParameterOnCloneRecordsTheClone() throws Exception
	{
		String clone = "> print bus VPMReference prd-1 B.1 select physicalid dump\npid-9\n";
		// The clone's physicalid is recorded as a transaction param keyed by the type.
		assertEquals("param RejectMajorRevisionOnExistingMaturityContent_VPMReference_NewId = pid-9\n",
				run(LOGIN + clone, "AddTransactionParameterOnClone", "VPMReference", "prd-1", "B.1"));
		// Nothing is recorded for a system user, or when the revision argument is missing.
		assertEquals("", run(SYSTEM + clone, "AddTransactionParameterOnClone", "VPMReference", "prd-1", "B.1"));
		assertEquals("", run(LOGIN + clone, "AddTransactionParameterOnClone", "VPMReference", "prd-1"));
	}

	/**
	 * The in-work state mapped by the policy property, and the physicalids of the object's major
	 * revisions.
	 */
	static final String MAJOR = """
			> print policy VPLM_SMB_Definition select property[BaselineMappedInWorkState].value dump
			IN_WORK
			> print bus id-1 select majorids dump ,
			pid-1,pid-2,pid-9
			""";

	@Test
	void rejectMajorRevisionNamesTheOtherMajorRevisionsInWork() throws Exception
	{
		// The replace inserts the param naming pid-9, the new clone, ahead of the system check.
		// The query therefore leaves pid-9 out.
		String host = LOGIN.replace("> ", "param RejectMajorRevisionOnExistingMaturityContent_VPMReference_NewId pid-9\n> ") + MAJOR + """
				> temp query bus * * * where physicalid matchlist 'pid-1,pid-2,pid-9' ',' && current == 'IN_WORK' && physicalid != pid-9 select id dump ,
				VPMReference,prd-1,A.1,id-2
				Document,doc-1,C.1,id-3
				""" + desc("id-1", "PLMEntity", "prd-1", "B.1", "Bracket", "") + desc("id-2", "PLMEntity", "prd-1", "A.1", "Bracket", "")
				+ desc("id-3", "Document", "doc-1", "C.1", "", "Spec");
		// The notice lists each in-work revision found on its own line, and the param line follows
		// the returned 1.
		assertEquals("mql> notice Bracket B.1 cannot be revised: another major revision is in work: Bracket A.1\nSpec C.1\n1\n"
				+ "param RejectMajorRevisionOnExistingMaturityContent_VPMReference_NewId = pid-9\n",
				run(host, "RejectMajorRevisionOnExistingMaturityContent", "id-1", "VPMReference", "prd-1", "VPLM_SMB_Definition",
						"BaselineMappedInWorkState", "policy_VPLM_SMB_Evaluation,policy_VPLM_SMB_Definition"));
	}

	@Test
	void rejectMajorRevisionAllowsOutsideItsPoliciesStatesAndFindings() throws Exception
	{
		String[] args = { "id-1", "VPMReference", "prd-1", "VPLM_SMB_Definition", "BaselineMappedInWorkState", "policy_VPLM_SMB_Definition" };
		// Without the param, the query has no physicalid exclusion, and its empty answer gives 0.
		String noneFound = MAJOR + "> temp query bus * * * where physicalid matchlist 'pid-1,pid-2,pid-9' ',' && current == 'IN_WORK' select id dump ,\n";
		assertEquals("0\n", run(LOGIN + noneFound, "RejectMajorRevisionOnExistingMaturityContent", args));
		// no state mapped by the property: no query at all
		assertEquals("0\n", run(LOGIN + "> print policy VPLM_SMB_Definition select property[BaselineMappedInWorkState].value dump\n",
				"RejectMajorRevisionOnExistingMaturityContent", args));
		// With VPLM_SMB_Definition absent from the listed policies, nothing beyond the login is
		// queried and the call returns 0.
		args[5] = "policy_VPLM_SMB_Evaluation";
		assertEquals("0\n", run(LOGIN, "RejectMajorRevisionOnExistingMaturityContent", args));
	}

	/**
	 * Each versions line reads physicalid|state|previous. So pid-1, pid-2 and pid-3 form the
	 * branch of pid-2, while pid-4 has no predecessor.
	 */
	static final String MATURITY = """
			> print bus id-1 select physicalid policy attribute[LPAbstractRepReference.V_isMandatory].value type dump
			pid-2,VPLM_SMB_Definition,FALSE,VPMReference
			> versions pid-2
			pid-1|RELEASED|
			pid-2|RELEASED|pid-1
			pid-3|FROZEN|pid-2
			pid-4|IN_WORK|
			""";

	@Test
	void rejectRevisionNamesTheRevisionOfTheBranchAtAMappedMaturity() throws Exception
	{
		String host = LOGIN + MATURITY + """
				> print expression AllowReviseIfNoEntityOnMaturityStates select value dump
				BaselineMappedInWorkState,BaselineMappedFrozenState
				> print policy VPLM_SMB_Definition select property[BaselineMappedInWorkState].value property[BaselineMappedFrozenState].value dump
				IN_WORK,FROZEN
				""" + desc("pid-3", "PLMEntity", "prd-1", "C.1", "Bracket", "") + desc("id-1", "PLMEntity", "prd-1", "B.1", "Bracket", "");
		// pid-3 is FROZEN within the branch. pid-4 is IN_WORK but outside the branch, so only C.1
		// is named.
		assertEquals("mql> notice Bracket B.1 cannot be revised: a revision is in work or frozen: Bracket C.1\n1\n",
				run(host, "RejectRevisionOnExistingMaturityContent", "id-1"));
	}

	@Test
	void rejectRevisionChecksOnlyWhatItMustAndBlocksOnErrors() throws Exception
	{
		String states = "> print expression AllowReviseIfNoEntityOnMaturityStates select value dump\n";
		// one mapped state names its own notice
		String frozen = LOGIN + MATURITY + states + "BaselineMappedFrozenState\n"
				+ "> print policy VPLM_SMB_Definition select property[BaselineMappedFrozenState].value dump\nFROZEN\n"
				+ desc("pid-3", "PLMEntity", "prd-1", "C.1", "Bracket", "") + desc("id-1", "PLMEntity", "prd-1", "B.1", "Bracket", "");
		assertEquals("mql> notice Bracket B.1 cannot be revised: a revision is frozen: Bracket C.1\n1\n", run(frozen, "RejectRevisionOnExistingMaturityContent", "id-1"));
		// the branch holds nothing in work
		String inWork = LOGIN + MATURITY + states + "BaselineMappedInWorkState\n"
				+ "> print policy VPLM_SMB_Definition select property[BaselineMappedInWorkState].value dump\nIN_WORK\n";
		// Only IN_WORK is mapped, and pid-4 is off the branch, so the result is 0.
		assertEquals("0\n", run(inWork, "RejectRevisionOnExistingMaturityContent", "id-1"));
		// When the expression names no mapped state, the result is 0.
		assertEquals("0\n", run(LOGIN + MATURITY + states, "RejectRevisionOnExistingMaturityContent", "id-1"));
		String mandatoryShape = LOGIN + MATURITY.replace("FALSE,VPMReference", "TRUE,3DShape");
		// A mandatory 3DShape gives 0.
		assertEquals("0\n", run(mandatoryShape, "RejectRevisionOnExistingMaturityContent", "id-1"));
		String error = run(LOGIN + MATURITY + states + "Error: no such expression\n", "RejectRevisionOnExistingMaturityContent", "id-1");
		// An error while reading the expression prints the exception's text and blocks with 1.
		assertTrue(error.startsWith("matrix.util.MatrixException: Error: no such expression") && error.endsWith("\n1\n"));
	}

	@Test
	void existInWorkRevisionLooksForAnotherRevisionInWork() throws Exception
	{
		// B.1 equals the first minor of major B, so the object is a first minor, and the query
		// looks for another IN_WORK revision of prd-1.
		String host = LOGIN + """
				> print bus id-1 select type name revision majorrevision dump |
				VPMReference|prd-1|B.1|B
				> print bus id-1 select revision firstminor dump |
				B.1|B.1
				> temp query bus VPMReference prd-1 * where current == IN_WORK && id != id-1 dump |
				VPMReference|prd-1|A.1
				""";
		assertEquals("true\n", run(host, "ExistInWorkRevision", "id-1"));
		assertEquals("false\n", run(host.replace("VPMReference|prd-1|A.1\n", ""), "ExistInWorkRevision", "id-1"));
		// B.2 is not the first minor, so the result is false even though A.1 is recorded as in
		// work.
		assertEquals("false\n", run(host.replace("B.1|B.1", "B.2|B.1"), "ExistInWorkRevision", "id-1"));
		// An empty name, like an Error answer, gives error.
		assertEquals("error\n", run(host.replace("prd-1|B.1|B", "|B.1|B"), "ExistInWorkRevision", "id-1"));
		assertEquals("error\n", run(host.replace("B.1|B.1", "Error: no such object"), "ExistInWorkRevision", "id-1"));
	}

	@Test
	void catchNewRevisionOf3DPartRecordsTheMajorOutsideTheBranch() throws Exception
	{
		// rep-1 is mandatory and aggregated by refpid-1. Its branch runs rpid-1 then rpid-2, and
		// rpid-7 is a major outside it.
		String host = LOGIN + """
				> print bus rep-1 select physicalid policy attribute[LPAbstractRepReference.V_isMandatory].value to[VPMRepInstance].from.physicalid dump
				rpid-2,VPLM_SMB_Definition,TRUE,refpid-1
				> print bus rep-1 select majorids dump
				rpid-1,rpid-2,rpid-7
				> versions rpid-2
				rpid-1|RELEASED|
				rpid-2|IN_WORK|rpid-1
				rpid-7|IN_WORK|
				""";
		// The major outside the branch is recorded in a param keyed by the aggregating reference's
		// physicalid.
		assertEquals("param 3DS_BASELINE_INTERNAL_CatchNewRevisionOf3DPart_refpid-1 = rpid-7\n", run(host, "CatchNewRevisionOf3DPart", "rep-1", "3DShape"));
		assertEquals("", run(host, "CatchNewRevisionOf3DPart", "rep-1", "Drawing"));
	}

	@Test
	void addIAOnIsMandatoryRepGrantsTheMandatoryRepresentationAccess() throws Exception
	{
		// ws-1 answers as a Workspace Vault; when that answer is FALSE, nothing is granted.
		String vault = LOGIN + "> print bus ws-1 select type.kindof[Workspace Vault] dump\nTRUE\n";
		String expand = "> expand bus ref-1 recurse to 1 from select bus physicalid where attribute[LPAbstractRepReference.V_isMandatory].value == TRUE dump ,\n";
		String grant = "mql> mod bus rpid-2 add access bus ref-1 for 3DS_BASELINE_INTERNAL as read, checkout, show\n";
		// The expand row's last field, rpid-2, is the mandatory representation, which is granted
		// read, checkout and show access for ref-1.
		assertEquals(grant, run(vault + expand + "1,VPMRepInstance,to,3DShape,shp-1,A.1,rpid-2\n", "AddIAOnIsMandatoryRep", "ref-1", "OWNERSHIP", "ws-1"));

		// not found under the object: the revision caught in the transaction
		String caught = vault.replace("> ", "param 3DS_BASELINE_INTERNAL_CatchNewRevisionOf3DPart_refpid-1 rpid-2\n> ")
				+ expand + "> print bus ref-1 select majorids dump\nrefpid-0,refpid-1\n";
		// Nothing is expanded, so the caught rpid-2 is used, because its key refpid-1 is among
		// ref-1's majorids. The param is then set again.
		assertEquals(grant + "param 3DS_BASELINE_INTERNAL_CatchNewRevisionOf3DPart_refpid-1 = rpid-2\n",
				run(caught, "AddIAOnIsMandatoryRep", "ref-1", "OWNERSHIP", "ws-1"));

		assertEquals("", run(vault.replace("TRUE\n", "FALSE\n"), "AddIAOnIsMandatoryRep", "ref-1", "OWNERSHIP", "ws-1"));
		// A LIFECYCLE event grants nothing.
		assertEquals("", run(vault, "AddIAOnIsMandatoryRep", "ref-1", "LIFECYCLE", "ws-1"));
	}

	@Test
	void autoLockStrictLockingRelReservesConnectionsBetweenDefinitions() throws Exception
	{
		String host = LOGIN + """
				> print person jdoe select system dump
				FALSE
				> print bus to-1 select policy dump
				VPLM_SMB_Definition_Document
				> print bus from-1 select policy current dump |
				VPLM_SMB_Definition|IN_WORK
				""";
		// A connection from a VPLM_SMB_Definition in IN_WORK to a VPLM_SMB_Definition_Document is
		// reserved; from PRIVATE it is not.
		assertEquals("mql> reserve connection rel-1\n", run(host, "AutoLockStrictLockingRel", "rel-1", "from-1", "to-1"));
		assertEquals("", run(host.replace("|IN_WORK", "|PRIVATE"), "AutoLockStrictLockingRel", "rel-1", "from-1", "to-1"));
	}

	static String active(String first, String next)
	{
		// Records the two auto-promotion switches, first minor then next minor.
		return "> print expression VPLMAutoPromoteFirstMinorRev select value dump\n" + first
				+ "\n> print expression VPLMAutoPromoteNextMinorRev select value dump\n" + next + "\n";
	}

	@Test
	void autoLockStrictLockingReservesWhatItsAutoPromotionApplies() throws Exception
	{
		// On create, revision A.1 equals the first minor of major A, so the first-minor switch
		// applies.
		String created = LOGIN + active("true", "false") + """
				> get env TYPE
				VPMReference
				> get env NAME
				prd-1
				> get env REVISION
				A.1
				> get env VAULT
				vplm
				> get env OBJECTID
				id-1
				> print bus id-1 select majorrevision dump |
				A
				> print bus id-1 select revision firstminor dump |
				A.1|A.1
				""";
		assertEquals("mql> reserve bus id-1\n", run(created, "AutoLockStrictLocking", "create", "VPLM_SMB_Definition"));
		// A checkin event reserves nothing.
		assertEquals("", run(created, "AutoLockStrictLocking", "checkin", "VPLM_SMB_Definition"));

		// Another revision, A.1, shares major A with the new A.2, which makes A.2 a next minor.
		String revised = """
				> get env TYPE
				VPMReference
				> get env NAME
				prd-1
				> get env NEWREV
				A.2
				> get env VAULT
				vplm
				> print bus VPMReference prd-1 A.2 select  majorrevision dump |
				A
				> temp query bus VPMReference prd-1 * where majorrevision == "A" && revision != "A.2" dump |
				VPMReference|prd-1|A.1
				""";
		// a next minor revision: only the next minor auto-promotion applies
		assertEquals("", run(LOGIN + active("true", "false") + revised, "AutoLockStrictLocking", "revision", "VPLM_SMB_Definition"));
		// A next-minor reserve names the object by type, name, revision and vault.
		assertEquals("mql> reserve bus VPMReference prd-1 A.2 vplm\n",
				run(LOGIN + active("false", "true") + revised, "AutoLockStrictLocking", "revision", "VPLM_SMB_Definition"));
	}

	/**
	 * Common Space, the login's space, answers Team for its SOLUTION property.
	 */
	static final String TEAM = LOGIN + "> print role Common Space select property[SOLUTION].value dump\nTeam\n";
	static final String PROMOTE = """
			mql> unsign businessobject id-1 signature all
			mql> approve businessobject id-1 signature ToInWork
			mql> promote businessobject id-1
			""";

	@Test
	void autoPromoteRevisionApprovesTheSignatureToTheTargetStateAndPromotes() throws Exception
	{
		// The target state is IN_WORK. The dump lists the branch names and then the signature
		// names, so IN_WORK, the second branch, pairs with ToInWork, the second signature.
		String host = TEAM + """
				> print policy VPLM_SMB_Definition select state[PRIVATE].property[autopromote_FirstMinorRev].value dump
				IN_WORK
				> print policy VPLM_SMB_Definition select state[PRIVATE].signature.branch.name state[PRIVATE].signature.name dump |
				FROZEN|IN_WORK|ToFrozen|ToInWork
				""";
		// Create passes the state PRIVATE and First, so the first-minor property of PRIVATE is
		// read.
		assertEquals(PROMOTE, run(host, "AutoPromoteRevision", "create", "id-1", "VPLM_SMB_Definition", "PRIVATE", "First"));
	}

	@Test
	void autoPromoteRevisionReadsTheCurrentStateOrSkips() throws Exception
	{
		String host = TEAM + """
				> print bus id-1 select current dump
				PRIVATE
				> print policy VPLM_SMB_Definition select state[PRIVATE].property[autopromote_NextMinorRev].value dump
				IN_WORK
				> print policy VPLM_SMB_Definition select state[PRIVATE].signature.branch.name state[PRIVATE].signature.name dump |
				IN_WORK|ToInWork
				""";
		// An empty state argument makes the method read the object's current state, and Next
		// selects the next-minor property.
		String[] args = { "revision", "id-1", "VPLM_SMB_Definition", "", "Next" };
		assertEquals(PROMOTE, run(host, "AutoPromoteRevision", args));
		// Nothing is printed for a space whose solution is not Team, for a missing target state,
		// or for a system user.
		assertEquals("", run(host.replace("Team\n", "Design\n"), "AutoPromoteRevision", args));
		assertEquals("", run(host.replace("dump\nIN_WORK\n", "dump\n"), "AutoPromoteRevision", args));
		assertEquals("", run(SYSTEM, "AutoPromoteRevision", args));
	}
}
