/*
 * Drives MigrateRemovedBO.mxMain over recorded host answers in a fixed order. First comes a
 * system-privilege check, then a count of REMOVED objects in four policies. Query passes of
 * limited size follow, and their objects are moved to PRIVATE once triggers are turned off. A
 * second count comes next, then removal of the REMOVED state from VPLM_SMB_Resource, the policy
 * recorded as still having it. The optional argument caps how many objects are moved; without a
 * valid number, only the count is reported.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MigrateRemovedBOTest
{
	static final String WHERE = "policy matchlist 'VPLM_SMB_Definition,VPLM_SMB_Evaluation,VPLM_SMB_Resource,VPLM_SMB_Definition_Document' ',' && current == REMOVED";
	static final String COUNT = "> eval expression count true on temp query bus * * * where " + WHERE + "\n";

	/**
	 * Builds the recorded answer for one pass: the query with its limit, then limit rows numbered
	 * from first. For example, query(1000, 1001) answers id-1001 to id-2000.
	 */
	static String query(int limit, int first)
	{
		StringBuilder answer = new StringBuilder("> temp query bus * * * where " + WHERE + " limit " + limit + " select id dump |\n");
		for (int i = first; i < first + limit; i++) {
			answer.append("VPMReference|prd-").append(i).append("|A.1|id-").append(i).append('\n');
		}
		return answer.toString();
	}

	static final String ADMIN = "user admin\n> print person admin select system dump\nTRUE\n";

	static List<String> lines(String printed)
	{
		return Arrays.asList(printed.split("\n"));
	}

	@Test
	void migratesWhatIsFoundInPassesOfAThousandThenRemovesTheState() throws Exception
	{
		// 2500 objects are found and 3000 are asked for. Passes of 1000, 1000 and 500 cover id-1
		// to id-2500, and the second count of 0 lets the state be removed.
		String host = ADMIN + COUNT + "2500\n" + COUNT + "0\n" + query(1000, 1) + query(1000, 1001) + query(500, 2001)
				+ "> print policy VPLM_SMB_Resource select state[REMOVED].name dump\nREMOVED\n";
		List<String> out = lines(Host.run(host, "MigrateRemovedBO", "mxMain", "3000"));

		assertTrue(out.contains("   --> Begin migration for 2500 object(s)"));
		// Exactly 2500 distinct ids must get a modify line.
		assertEquals(2500, out.stream().filter(l -> l.matches("mql> modify bus id-\\d+ current PRIVATE")).distinct().count());
		assertTrue(out.contains("mql> modify bus id-2500 current PRIVATE"));
		int off = out.indexOf("mql> trigger off");
		assertTrue(off >= 0 && off < out.indexOf("mql> modify bus id-1 current PRIVATE"));
		assertEquals("mql> trigger on", out.get(out.size() - 1));
		assertTrue(out.contains("mql> modify policy VPLM_SMB_Resource remove state REMOVED"));
		assertFalse(out.contains("mql> modify policy VPLM_SMB_Definition remove state REMOVED"));
	}

	@Test
	void movesAtMostTheNumberAskedAndKeepsTheStateWhileObjectsAreLeft() throws Exception
	{
		// 3 objects are found but only 2 are asked for: one pass of 2 runs, and the second count
		// of 1 keeps the state in place.
		String host = ADMIN + COUNT + "3\n" + COUNT + "1\n" + query(2, 1);
		String out = Host.run(host, "MigrateRemovedBO", "mxMain", "2");

		assertTrue(out.contains("mql> modify bus id-2 current PRIVATE"));
		assertFalse(out.contains("remove state"));
		assertTrue(out.endsWith("mql> trigger on\n"));
	}

	@Test
	void onlyReportsOrRefusesWithoutAValidRequest() throws Exception
	{
		// no number: the count only
		String out = Host.run(ADMIN + COUNT + "3\n", "MigrateRemovedBO", "mxMain");
		assertTrue(out.contains("   --> 3 object(s) not migrated has/have been found"));
		assertFalse(out.contains("mql> "));

		// not a number: nothing moved and triggers never turned off
		out = Host.run(ADMIN + COUNT + "3\n", "MigrateRemovedBO", "mxMain", "ten");
		assertFalse(out.contains("mql> "));

		// no system privileges: not even counted
		out = Host.run("user jdoe\n> print person jdoe select system dump\nFALSE\n", "MigrateRemovedBO", "mxMain", "10");
		// No count query is recorded, so the refusal line is the whole output.
		assertEquals("   --> No migration performed: current user must have system privileges\n", out);
	}
}
