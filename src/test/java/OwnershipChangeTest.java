/*
 * Builds one shared host text, WORLD, from helpers that record every answer the ownership checks
 * read: persons, roles, two objects, policy properties and expressions. Each test prepends a
 * login, plus any answers that must differ from WORLD's. Methods run through
 * RevisionAndPromotionTest.run, and the printed lines are compared. For CheckChangePOV these are
 * echoed notices and env commands, followed by the returned 0 or 1; for the canUserChangePOV
 * methods they are bracketed lists. CheckChangePOV gets one of two argument layouts, single or
 * any. The second layout also reads an env variable or transaction params that hold the ownership
 * from the start of the change.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** TeamSecurityServices: the ownership change checks, on a small recorded world of persons, roles and objects. */
class OwnershipChangeTest
{
	// each assignment as "role:project:organization"
	static String person(String name, String... assignments)
	{
		// Splits each assignment into three parallel arrays that share the same index. For
		// example, VPLMCreator:Common Space:Partner gives role VPLMCreator, project Common Space
		// and organization Partner. A value with fewer than two colons throws
		// ArrayIndexOutOfBoundsException.
		String[] roles = new String[assignments.length];
		String[] projects = new String[assignments.length];
		String[] orgs = new String[assignments.length];
		for (int i = 0; i < assignments.length; i++) {
			String[] assignment = assignments[i].split(":");
			roles[i] = assignment[0];
			projects[i] = assignment[1];
			orgs[i] = assignment[2];
		}
		// Roles then projects, comma-joined, is the answer to the query selecting both. The first
		// query gets the same text with the organizations appended.
		String all = String.join(",", roles) + "," + String.join(",", projects);
		String select = "> print person " + name + " select ";
		// Each person answers eight queries, in this order. The two queries selecting only
		// roleassignment values answer nothing, and the VPLMAdmin ancestry and system queries
		// answer FALSE. The pipe-dumped queries get their values joined with a pipe. For bsmith,
		// the first answer is VPLMCreator,Common Space,Company.
		return select + "assignment[ctx::*].role assignment[ctx::*].project assignment[ctx::*].org dump ,\n" + all + "," + String.join(",", orgs) + "\n"
				+ select + "assignment.roleassignment.role assignment.roleassignment.project assignment.roleassignment.org dump ,\n"
				+ select + "assignment.roleassignment.role.ancestor[VPLMAdmin] assignment[ctx::*.*.*].role.ancestor[VPLMAdmin] dump ,\nFALSE\n"
				+ select + "assignment[ctx::*].role assignment[ctx::*].project dump ,\n" + all + "\n"
				+ select + "assignment.roleassignment.role assignment.roleassignment.project dump ,\n"
				+ select + "assignment[ctx::*].project assignment.roleassignment.project dump |\n" + String.join("|", projects) + "\n"
				+ select + "assignment[ctx::*].org assignment.roleassignment.org dump |\n" + String.join("|", orgs) + "\n"
				+ "> list person " + name + " select system dump\nFALSE\n";
	}

	static String role(String name, String ancestors, boolean projectAdministrator)
	{
		// Records the role's ancestors and whether VPLMProjectAdministrator is among them.
		// VPLMProjectLeader, for instance, answers with VPLMCreator among its ancestors.
		return "> print role " + name + " select ancestor dump ,\n" + ancestors + "\n"
				+ "> print role " + name + " select ancestor[VPLMProjectAdministrator] dump ,\n" + (projectAdministrator ? "TRUE" : "FALSE") + "\n";
	}

	static String mayCreate(String id, String role, boolean create)
	{
		// Records whether a role, or a comma-joined set of roles, holds create or all access in
		// the object's policy state.
		return "> eval expression policy.state.user[" + role + "].access ~~ *create* || policy.state.user[" + role + "].access ~~ *all* on bus " + id
				+ " dump\n" + create + "\n";
	}

	static String expression(String name, String value)
	{
		return "> print expression " + name + " select value dump\n" + value + "\n";
	}

	static String object(String id, String reserved, String owner)
	{
		// Records six description and ownership queries for the object, plus create-access answers
		// for four roles, two of them true. The reserved argument fills reserved|reservedby|owner:
		// FALSE||jdoe means free, while TRUE|asmith|asmith means reserved by its own owner.
		return "> print bus " + id + " select type.kindOf name revision attribute[PLMEntity.V_Name] attribute[Title] dump |\nPLMEntity|prd|A.1|" + id + "|\n"
				+ "> print bus " + id + " select organization project policy dump |\nCompany|Common Space|VPLM_SMB_Definition\n"
				+ "> print bus " + id + " select owner organization policy dump |\n" + owner + "|Company|VPLM_SMB_Definition\n"
				+ "> print bus " + id + " select owner project policy dump |\n" + owner + "|Common Space|VPLM_SMB_Definition\n"
				+ "> print bus " + id + " select organization project owner policy dump |\nCompany|Common Space|" + owner + "|VPLM_SMB_Definition\n"
				+ "> print bus " + id + " select reserved reservedby owner organization project policy dump |\n" + reserved + "|Company|Common Space|VPLM_SMB_Definition\n"
				+ mayCreate(id, "VPLMCreator", true) + mayCreate(id, "VPLMViewer", false) + mayCreate(id, "empty", false)
				+ mayCreate(id, "VPLMProjectLeader,VPLMCreator", true);
	}

	// bsmith authors in Common Space, asmith only reads there, padmin administrates it, lead leads it; jdoe authors in more places
	static final String WORLD = person("jdoe", "VPLMCreator:Common Space:Company", "VPLMCreator:Common Space:Partner", "VPLMCreator:Design Space:Company",
			"VPLMViewer:Test Space:Company") + person("asmith", "VPLMViewer:Common Space:Company") + person("bsmith", "VPLMCreator:Common Space:Company")
			+ person("padmin", "VPLMProjectAdministrator:Common Space:Company", "VPLMViewer:Test Space:Partner") + person("lead", "VPLMProjectLeader:Common Space:Company")
			+ role("VPLMCreator", "VPLMCreator", false) + role("VPLMViewer", "VPLMViewer", false)
			+ role("VPLMProjectAdministrator", "VPLMProjectAdministrator", true) + role("VPLMProjectLeader", "VPLMProjectLeader,VPLMCreator", false)
			+ object("id-1", "FALSE||jdoe", "jdoe") + object("id-2", "TRUE|asmith|asmith", "asmith")
			+ "> print policy VPLM_SMB_Definition select property[BaselineContentCreationRole].value dump\nVPLMCreator\n"
			+ "> print policy VPLM_SMB_Definition select property[BaselineContentCategory].value dump\n"
			+ "> print policy VPLM_SMB_Definition select property[BaselineStrictOrgOwnershipDependency].value dump\ntrue\n"
			+ expression("VPLMStrictOrgOwnership", "true") + expression("AuthoringPrivilegesOnTargetOwnership", "true")
			+ expression("AuthorizedRolesChangingOrganization", "role_VPLMProjectAdministrator")
			+ expression("AuthorizedRolesChangingProject", "role_VPLMProjectAdministrator,role_VPLMProjectLeader")
			+ expression("AuthorizedRolesChangingResponsible", "role_VPLMProjectAdministrator,role_VPLMProjectLeader")
			+ expression("RestrictTransferToResponsible", "false") + expression("MultiContextualAuthoringAbility", "true")
			+ "> temp query bus * * * where id matchlist 'id-1' ',' || physicalid matchlist 'id-1' ',' select owner dump |\nVPMReference|prd|A.1|jdoe\n"
			+ "> temp query bus * * * where id matchlist 'id-1' ',' || physicalid matchlist 'id-1' ',' select project dump |\nVPMReference|prd|A.1|Common Space\n"
			+ "> temp query bus * * * where id matchlist 'id-1' ',' || physicalid matchlist 'id-1' ',' select organization dump |\nVPMReference|prd|A.1|Company\n"
			+ "> print person jdoe select name fullname dump |\njdoe|Person_1000\n";

	static String login(String user, String role)
	{
		// The role context reads role.organization.project, so every login built here is in
		// Company and Common Space.
		return "user " + user + "\nrole ctx::" + role + ".Company.Common Space\n";
	}

	static final String JDOE = login("jdoe", "VPLMCreator");

	static List<String> run(String host, String method, String... args) throws Exception
	{
		// String.split drops trailing empty strings, so the final newline adds no empty element.
		return Arrays.asList(RevisionAndPromotionTest.run(host, method, args).split("\n"));
	}

	static String last(List<String> lines, int fromEnd)
	{
		// fromEnd counts from 1, which is the last line.
		return lines.get(lines.size() - fromEnd);
	}

	// the trigger's arguments when the organization change roles are given
	static String[] single(String kind, String owner, String project, String org)
	{
		// Index 1 is the kind of owner changed, and 2 to 4 are the new owner, project and
		// organization. Indexes 5 and 6 are the current project and organization. Indexes 7 and 8
		// name the policy, without and with its policy_ prefix. Indexes 9 and 10 are the roles
		// given for the change.
		return new String[] { "id-1", kind, owner, project, org, "Common Space", "Company", "VPLM_SMB_Definition", "policy_VPLM_SMB_Definition",
				"role_VPLMProjectLeader", "role_VPLMProjectAdministrator" };
	}

	@Test
	void checkChangePOVRefusesAnOrganizationChangeByARoleNotAllowed() throws Exception
	{
		// jdoe's VPLMCreator is neither of the two roles given, so the notice is printed and 1 is
		// returned.
		List<String> out = run(JDOE + WORLD, "CheckChangePOV", single("organization", "jdoe", "Common Space", "Other Org"));
		assertEquals(List.of("mql> notice id-1 A.1: you are not allowed to change the organization", "1"), out);
	}

	@Test
	void checkChangePOVInTheLoginContextChecksEachKindOfOwner() throws Exception
	{
		// padmin's VPLMProjectAdministrator is among the roles given, so the same organization
		// change returns 0.
		assertEquals("0", last(run(login("padmin", "VPLMProjectAdministrator") + WORLD, "CheckChangePOV", single("organization", "jdoe", "Common Space", "Other Org")), 1));
		assertEquals(List.of("mql> notice id-1 A.1: you are not allowed to change the collaborative space", "1"),
				run(JDOE + WORLD, "CheckChangePOV", single("project", "jdoe", "Other Space", "Company")));
		// asmith only reads in Common Space and Company, so asmith cannot take the object.
		assertEquals(List.of("mql> notice id-1 A.1: asmith cannot be the person responsible: no authoring credentials in collaborative space Common Space and organization Company", "1"),
				run(JDOE + WORLD, "CheckChangePOV", single("owner", "asmith", "Common Space", "Company")));
		// bsmith authors in the target space and organization, so the call returns 0 with no
		// notice.
		assertEquals(List.of("0"), run(JDOE + WORLD, "CheckChangePOV", single("owner", "bsmith", "Common Space", "Company")));

		String[] otherPolicy = single("organization", "jdoe", "Common Space", "Other Org");
		// With index 8 naming a different policy from index 7 and the object's, the same refused
		// organization change returns 0.
		otherPolicy[8] = "policy_VPLM_SMB_Evaluation";
		assertEquals(List.of("0"), run(JDOE + WORLD, "CheckChangePOV", otherPolicy));
		// The host holds only the user line, so 0 comes back with no query recorded at all.
		assertEquals(List.of("0"), run("user User Agent\n", "CheckChangePOV", single("organization", "jdoe", "Common Space", "Other Org")));
	}

	// the trigger's arguments when no organization change role is given
	static String[] any(String kind, String owner, String project, String org, String currentProject, String currentOrg)
	{
		// Index 2 is the new owner and index 3 is jdoe, the owner of id-1. Indexes 4 and 5 are the
		// new project and organization, and 6 and 7 the current ones. Indexes 8 and 9 name the
		// policy, and the empty index 10 gives no roles.
		return new String[] { "id-1", kind, owner, "jdoe", project, org, currentProject, currentOrg, "VPLM_SMB_Definition", "policy_VPLM_SMB_Definition", "" };
	}

	/**
	 * A recorded env answer holding organization|project, as stored by an earlier change of the
	 * same object.
	 */
	static final String ORIGINAL = "> get env TeamSecurityServices_CheckChangePOV_id-1\nCompany|Common Space\n";

	@Test
	void checkChangePOVInAnyContextChecksTheWholeChangeOnceTheResponsibleIsProcessed() throws Exception
	{
		// the first change keeps the original ownership
		assertEquals(List.of("mql> get env TeamSecurityServices_CheckChangePOV_id-1",
				"mql> set env global TeamSecurityServices_CheckChangePOV_id-1 Company|Common Space", "0"),
				run(JDOE + WORLD, "CheckChangePOV", any("organization", "jdoe", "Common Space", "Other Org", "Common Space", "Company")));
		// With ORIGINAL recorded, the env variable is unset and the whole change since the start
		// is checked. The organization went from Company to Other Org, which jdoe's role may not
		// do, even though this call's kind is owner.
		assertEquals(List.of("mql> unset env global TeamSecurityServices_CheckChangePOV_id-1", "mql> notice id-1 A.1: you are not allowed to change the organization", "1"),
				run(JDOE + ORIGINAL + WORLD, "CheckChangePOV", any("owner", "jdoe", "Common Space", "Other Org", "Common Space", "Other Org")));
	}

	@Test
	void checkChangePOVInAnyContextLetsAdministratorsAndAuthorsThrough() throws Exception
	{
		// Logged in as VPLMAdmin, even a move to another space and organization with a reader as
		// responsible returns 0. Only the final number is checked.
		assertEquals("0", last(run(login("admin", "VPLMAdmin") + WORLD, "CheckChangePOV", any("owner", "asmith", "Other Space", "Other Org", "Other Space", "Other Org")), 1));
		// a project administrator of the collaborative space may move it
		List<String> out = run(login("padmin", "VPLMProjectAdministrator") + ORIGINAL + WORLD, "CheckChangePOV", any("owner", "jdoe", "Other Space", "Company", "Other Space", "Company"));
		// padmin administrates Common Space, the starting space recorded in ORIGINAL.
		assertEquals("0", last(out, 1));
		// the new responsible must be able to author there
		String[] toReader = any("owner", "asmith", "Common Space", "Company", "Common Space", "Company");
		// lead may change the responsible, but asmith cannot author in Common Space, so the call
		// fails after the unset.
		assertEquals(List.of("mql> unset env global TeamSecurityServices_CheckChangePOV_id-1",
				"mql> notice id-1 A.1: asmith cannot be the person responsible: no authoring credentials in collaborative space Common Space and organization Company", "1"),
				run(login("lead", "VPLMProjectLeader") + ORIGINAL + WORLD, "CheckChangePOV", toReader));
	}

	@Test
	void checkChangePOVInAnyContextHoldsRolesToTheirOwnSpace() throws Exception
	{
		String unset = "mql> unset env global TeamSecurityServices_CheckChangePOV_id-1";
		String notAllowed = "mql> notice id-1 A.1: you are not allowed to change the collaborative space";
		String[] toDesignSpace = any("owner", "jdoe", "Design Space", "Company", "Design Space", "Company");
		// a leader working in its current context only, logged in another space than the object's
		String leadInDesignSpace = "user lead\nrole ctx::VPLMProjectLeader.Company.Design Space\n" + expression("MultiContextualAuthoringAbility", "false")
				+ "> print context select role.org role.project role.role.ancestor dump ,\nCompany,Design Space,VPLMProjectLeader,VPLMCreator\n";
		// The context answer puts lead in Design Space while the starting ownership is in Common
		// Space. MultiContextualAuthoringAbility is recorded as false ahead of WORLD's true.
		assertEquals(List.of(unset, notAllowed, "1"), run(leadInDesignSpace + ORIGINAL + WORLD, "CheckChangePOV", toDesignSpace));
		// Switching the context project to Common Space, the object's starting space, lets the
		// same move through.
		assertEquals(List.of(unset, "0"), run(leadInDesignSpace.replace(",Design Space,", ",Common Space,") + ORIGINAL + WORLD, "CheckChangePOV", toDesignSpace));
		// a space whose name holds the name of the one the user administrates or authors in is another space
		String archive = "> get env TeamSecurityServices_CheckChangePOV_id-1\nCompany|Common Space Archive\n";
		// Common Space Archive is not covered by padmin's administration of Common Space, so the
		// move is refused.
		assertEquals(List.of(unset, notAllowed, "1"), run(login("padmin", "VPLMProjectAdministrator") + archive + WORLD, "CheckChangePOV", toDesignSpace));
		String[] toArchive = any("owner", "bsmith", "Common Space Archive", "Company", "Common Space Archive", "Company");
		// Likewise, bsmith's authoring in Common Space does not extend to Common Space Archive.
		assertEquals(List.of(unset, "mql> notice id-1 A.1: bsmith cannot be the person responsible: no authoring credentials in collaborative space Common Space Archive and organization Company", "1"),
				run(login("lead", "VPLMProjectLeader") + ORIGINAL + WORLD, "CheckChangePOV", toArchive));
	}

	@Test
	void checkChangePOVChecksAgainstTheOwnershipInTheTransaction() throws Exception
	{
		// Transaction params give the last kind of owner changed and the ownership already set in
		// this transaction.
		String params = "param POV_LastKindOfOwner owner\nparam POV_Organization Company\nparam POV_Project Common Space\nparam POV_Owner jdoe\n";
		List<String> out = run(login("bsmith", "VPLMViewer") + params + WORLD, "CheckChangePOV", any("owner", "asmith", "Common Space", "Company", "Common Space", "Company"));
		// bsmith logs in as a viewer, so the owner change is refused. Only the first two lines are
		// compared.
		assertEquals(List.of("mql> notice id-1 A.1: you are not allowed to change the person responsible", "1"), out.subList(0, 2));
		// another kind of owner than the last one is not checked
		assertEquals("0", run(login("bsmith", "VPLMViewer") + params + WORLD, "CheckChangePOV", any("project", "asmith", "Other Space", "Company", "Common Space", "Company")).get(0));
	}

	/**
	 * The common prefix of the person searches: a name or fullname containing smith, for visible,
	 * active persons. Tests append the assignment filter and the select.
	 */
	static final String PERSONS_SMITH = "> list person * where (name ~~ '*smith*' || fullname ~~ '*smith*') && hidden == FALSE && active == TRUE";

	@Test
	void ownerSearchProposesPersonsSharingAnAssignmentWhoMayAuthor() throws Exception
	{
		// For a non-admin, the query is narrowed to the projects and organizations of jdoe's own
		// assignments.
		String host = JDOE + PERSONS_SMITH + " && (assignment[ctx::*].project matchlist 'Common Space,Design Space,Test Space' ',' || "
				+ "assignment[ctx::*].org matchlist 'Company,Partner' ',' || assignment.roleassignment.project matchlist 'Common Space,Design Space,Test Space' ',' || "
				+ "assignment.roleassignment.org matchlist 'Company,Partner' ',') select name fullname dump |\n"
				+ "asmith|Person_1001\nbsmith|Person_1002\njdoe|Person_1000\n" + WORLD;
		List<String> out = run(host, "canUserChangePOV_ChecksWithUserQueryOnOwner", "id-1", "smith", "", "");
		// asmith only reads and jdoe is left out, which leaves bsmith. The fullname Person_1002
		// comes back split at its underscore into the second and third lists.
		assertEquals(List.of("[bsmith]", "[Person]", "[1002]"), out);
	}

	@Test
	void ownerSearchOfAnAdminOrInAGivenSpace() throws Exception
	{
		String all = PERSONS_SMITH + " select name fullname dump |\nasmith|Person_1001\njdoe|Person_1000\n";
		// An admin's query has no assignment filter, and asmith, who only reads, is proposed.
		assertEquals(List.of("[asmith]", "[Person]", "[1001]"),
				run(login("admin", "VPLMAdmin") + all + WORLD, "canUserChangePOV_ChecksWithUserQueryOnOwner", "id-1", "smith", "", ""));

		// without authoring privileges asked on the target, every person of the space is proposed
		String inSpace = PERSONS_SMITH + " && (assignment[ctx::*].project == 'Design Space' || assignment.roleassignment.project == 'Design Space')"
				+ " select name fullname dump |\nasmith|Person_1001\n" + expression("AuthoringPrivilegesOnTargetOwnership", "false");
		// With a project given, the query is narrowed to that space.
		// AuthoringPrivilegesOnTargetOwnership is recorded as false ahead of WORLD.
		assertEquals(List.of("[asmith]", "[Person]", "[1001]"),
				run(JDOE + inSpace + WORLD, "canUserChangePOV_ChecksWithUserQueryOnOwner", "id-1", "smith", "Design Space", ""));
	}

	@Test
	void projectSearchProposesTheOtherSpacesWhereTheResponsibleMayAuthor() throws Exception
	{
		// jdoe's spaces are Common, Design and Test Space. Common Space is the object's current
		// one and jdoe only reads in Test Space, which leaves Design Space.
		assertEquals(List.of("[Design Space]"), run(JDOE + WORLD, "canUserChangePOV_ChecksWithUserQueryOnProject", "id-1", "space", "", ""));
		// an admin searches all
		String spaces = "> list role * where name ~~ '*Sp*' && isaproject == TRUE && property[SOLUTION].value == Team && hidden == FALSE\nCommon Space\nTest Space\n";
		// An admin lists every visible Team space matching the search, without the authoring
		// filter. Common Space, the current one, is dropped.
		assertEquals(List.of("[Test Space]"), run(login("admin", "VPLMAdmin") + spaces + WORLD, "canUserChangePOV_ChecksWithUserQueryOnProject", "id-1", "Sp", "", ""));
	}

	@Test
	void organizationSearchProposesTheOtherOrganizationsWhereTheResponsibleMayAuthor() throws Exception
	{
		// jdoe authors in Common Space under Company and Partner. Company is the current
		// organization, which leaves Partner.
		assertEquals(List.of("[Partner]"), run(JDOE + WORLD, "canUserChangePOV_ChecksWithUserQueryOnOrganization", "id-1", "", "", ""));
		// the responsible administrates the space: all its organizations
		assertEquals(List.of("[Partner]"), run(JDOE + WORLD, "canUserChangePOV_ChecksWithUserQueryOnOrganization", "id-1", "", "padmin", "Common Space"));
	}

	@Test
	void checksBeforeUserChoiceNewSaysPerObjectWhatMayChange() throws Exception
	{
		List<String> out = run(JDOE + WORLD, "canUserChangePOV_ChecksBeforeUserChoice_New", "id-1", "id-2");
		// There is one list per dimension, each with an entry for each object in argument order,
		// followed by the reasons. jdoe's VPLMCreator may change nothing, and id-2 is reserved by
		// asmith.
		assertEquals(List.of("[KO, KO]", "[KO, KO]", "[KO, KO]",
				"[Your role may change neither the collaborative space, the organization nor the person responsible, The object is reserved by another person]"), out);
	}

	@Test
	void checksBeforeUserChoiceNewFollowsTheRolesAndPrivileges() throws Exception
	{
		String lead = login("lead", "VPLMProjectLeader");
		// lead's role is in WORLD's project and responsible role lists but not in the organization
		// one, giving OK, KO, OK.
		assertEquals(List.of("[OK]", "[KO]", "[OK]", "[]"), run(lead + WORLD, "canUserChangePOV_ChecksBeforeUserChoice_New", "id-1"));
		String restricted = expression("RestrictTransferToResponsible", "true");
		// With transfers restricted to the responsible, lead, who does not own id-1, is refused.
		assertEquals("[Only the person responsible may transfer the ownership]", last(run(lead + restricted + WORLD, "canUserChangePOV_ChecksBeforeUserChoice_New", "id-1"), 1));
		assertEquals("[You have neither create nor administration privileges on the object]",
				last(run(login("asmith", "VPLMViewer") + WORLD, "canUserChangePOV_ChecksBeforeUserChoice_New", "id-1"), 1));
		assertEquals(List.of("[OK]", "[OK]", "[OK]", "[]"), run(login("admin", "VPLMAdmin") + WORLD, "canUserChangePOV_ChecksBeforeUserChoice_New", "id-1"));
	}

	@Test
	void checksBeforeUserChoiceProposesTheTargetsOfTheDimensionsTheRoleMayChange() throws Exception
	{
		// The persons sharing the object's Common Space or Company, who are the candidates for
		// responsible.
		String persons = "> list person * where assignment[ctx::*].project matchlist 'Common Space' ',' || assignment[ctx::*].org matchlist 'Company' ',' || "
				+ "assignment.roleassignment.project matchlist 'Common Space' ',' || assignment.roleassignment.org matchlist 'Company' ','\nasmith\nbsmith\njdoe\nlead\n";
		List<String> out = run(login("lead", "VPLMProjectLeader") + persons + WORLD, "canUserChangePOV_ChecksBeforeUserChoice", "id-1");
		// The first list is OK. The next two, which hold the other spaces and organizations, are
		// empty because lead only has Common Space and Company.
		assertEquals(List.of("[OK]", "[]", "[]"), out.subList(0, 3));
		// asmith only reads and jdoe already owns the object, which leaves bsmith and lead; either
		// order is accepted.
		assertTrue(List.of("[bsmith, lead]", "[lead, bsmith]").contains(out.get(3)));
		assertEquals("[]", out.get(4));
	}

	@Test
	void checksBeforeUserChoiceOfAnAdminOrOnAReservedObject() throws Exception
	{
		// The admin's lists of every Team space, visible organization and visible person, plus the
		// object's current ownership.
		String all = "> list role * where isaproject == TRUE && property[SOLUTION].value == Team\nCommon Space\nDesign Space\n"
				+ "> list role * where isanorg == TRUE && hidden == FALSE\nCompany\n> list person * where hidden == FALSE\njdoe\n"
				+ "> print bus id-1 select owner project organization dump |\njdoe|Common Space|Company\n";
		for (String select : new String[] { "owner != 'jdoe'", "project != 'Common Space'", "organization != 'Company'" }) {
			// For each dimension, a count of selected objects whose value differs from id-1's,
			// recorded as 0.
			all += "> eval expression count true on temp query bus * * * where id matchlist 'id-1' ',' && " + select + "\n0\n";
		}
		// Targets exclude the current values. Design Space is the only other space, while Company
		// and jdoe are the only organization and person.
		assertEquals(List.of("[OK]", "[Design Space]", "[]", "[]", "[]"), run(login("admin", "VPLMAdmin") + all + WORLD, "canUserChangePOV_ChecksBeforeUserChoice", "id-1"));
		// id-2 is reserved by asmith, so lead gets KO, no targets and the reservation reason.
		assertEquals(List.of("[KO]", "[]", "[]", "[]", "[The object is reserved by another person]"),
				run(login("lead", "VPLMProjectLeader") + WORLD, "canUserChangePOV_ChecksBeforeUserChoice", "id-2"));
	}

	@Test
	void checksAfterUserChoiceRefusesATargetResponsibleWhoCannotAuthorThere() throws Exception
	{
		String noPriv = "The person responsible cannot author in the target collaborative space and organization";
		// The arguments are comma-separated ids followed by the new owner, project and
		// organization, where empty means unchanged. asmith cannot author, so both objects fail
		// with one reason each.
		assertEquals(List.of("[KO, KO]", "[" + noPriv + ", " + noPriv + "]"), run(JDOE + WORLD, "canUserChangePOV_ChecksAfterUserChoice", "id-1,id-2", "asmith", "", ""));
		assertEquals(List.of("[OK]", "[]"), run(JDOE + WORLD, "canUserChangePOV_ChecksAfterUserChoice", "id-1", "bsmith", "", ""));
		// padmin holds VPLMProjectAdministrator in Common Space and Company and is accepted, just
		// like the author bsmith.
		assertEquals(List.of("[OK]", "[]"), run(JDOE + WORLD, "canUserChangePOV_ChecksAfterUserChoice", "id-1", "padmin", "", ""));
		// the current responsible in another space
		assertEquals(List.of("[KO]", "[" + noPriv + "]"), run(JDOE + WORLD, "canUserChangePOV_ChecksAfterUserChoice", "id-1", "", "Test Space", ""));
	}
}
