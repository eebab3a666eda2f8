/*
 * Stand-in for the PLM server's login context. The server is not rebuilt here: this context is a
 * recorded host, read from one text file (see README.md), that answers the MQL commands sent to it.
 */
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class Context
{
	private String user = "";
	private String role = "";
	private final TransactionParameters transactionParams = new TransactionParameters();
	private final Session session = new Session();
	// command -> its answers, in the order the host gives them
	private final Map<String, List<String>> answers = new HashMap<String, List<String>>();
	private final Map<String, Integer> asked = new HashMap<String, Integer>();

	public Context(String hostFile) throws IOException
	{
		String command = null;
		List<String> answer = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(hostFile))) {
			if (line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("> ")) {
				record(command, answer);
				command = line.substring(2);
				answer = new ArrayList<String>();
			} else if (command != null) {
				answer.add(line);
			} else if (line.startsWith("user ")) {
				user = line.substring(5);
			} else if (line.startsWith("role ")) {
				role = line.substring(5);
			} else if (line.startsWith("param ")) {
				String[] param = line.split(" ", 3);
				transactionParams.getData().put(param[1], param.length > 2 ? param[2] : "");
			}
		}
		record(command, answer);
	}

	private void record(String command, List<String> answer)
	{
		if (command == null) {
			return;
		}
		// blank lines that only part one command from the next are no answer
		while (!answer.isEmpty() && answer.get(answer.size() - 1).isEmpty()) {
			answer.remove(answer.size() - 1);
		}
		answers.computeIfAbsent(command, k -> new ArrayList<String>()).add(String.join("\n", answer));
	}

	public String getUser()
	{
		return user;
	}

	public String getRole()
	{
		return role;
	}

	public TransactionParameters getTransactionParams()
	{
		return transactionParams;
	}

	public Session getSession()
	{
		return session;
	}

	/**
	 * The host's answer to a command sent with its $1, $2... parameters. A command the host file
	 * does not answer is shown as "mql> COMMAND" and answers an empty string.
	 */
	public String mql(String command, String... args) throws MatrixException
	{
		for (int i = args.length; i >= 1; i--) {
			command = command.replace("$" + i, args[i - 1]);
		}
		if (command.endsWith(";")) {
			command = command.substring(0, command.length() - 1);
		}
		List<String> recorded = answers.get(command);
		if (recorded == null) {
			System.out.println("mql> " + command);
			return "";
		}
		int n = asked.merge(command, 1, Integer::sum);
		String answer = recorded.get(Math.min(n, recorded.size()) - 1);
		if (answer.startsWith("Error:")) {
			throw new MatrixException(answer);
		}
		return answer;
	}
}
