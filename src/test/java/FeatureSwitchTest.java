/*
 * Runs the RACEAutoPromote and RACEStrictLocking programs through the launcher and checks two
 * things: each enable or disable method writes its feature expression as true or false, and a
 * refusal by the host is reported as failed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FeatureSwitchTest
{
	@ParameterizedTest
	@CsvSource({
		"RACEAutoPromote, EnableMajorVersion, VPLMAutoPromoteFirstMinorRev, true",
		"RACEAutoPromote, DisableMajorVersion, VPLMAutoPromoteFirstMinorRev, false",
		"RACEAutoPromote, EnableMinorVersion, VPLMAutoPromoteNextMinorRev, true",
		"RACEAutoPromote, DisableMinorVersion, VPLMAutoPromoteNextMinorRev, false",
		"RACEStrictLocking, Enable, VPLMStrictLocking, true",
		"RACEStrictLocking, Disable, VPLMStrictLocking, false" })
	void setsTheFeatureExpression(String program, String method, String expression, String value) throws Exception
	{
		// The expected output is the modify command echoed after the mql> prompt, then the success
		// line, each ending in a newline.
		assertEquals("mql> modify expression " + expression + " value " + value + "\n   --> successful.\n",
				Host.run("user admin\n", program, method));
	}

	@ParameterizedTest
	@CsvSource({ "RACEAutoPromote, EnableMinorVersion, VPLMAutoPromoteNextMinorRev", "RACEStrictLocking, Enable, VPLMStrictLocking" })
	void reportsTheHostsRefusal(String program, String method, String expression) throws Exception
	{
		// Here the modify command is recorded with an Error answer, so only the failure line is
		// printed and the command is not echoed.
		String host = "> modify expression " + expression + " value true\nError: #1900068: modify expression failed\n";
		assertEquals("   --> failed.\n", Host.run(host, program, method));
	}
}
