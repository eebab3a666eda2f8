/*
 * The host's part, as a stand-in for the PLM server: "Mql HOSTFILE PROGRAM METHOD [ARGS...]" runs
 * "execute program PROGRAM -method METHOD ARGS" against the recorded host in HOSTFILE, prints what the
 * method returns, then the transaction parameters.
 */
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class Mql
{
	public static void main(String[] args) throws Exception
	{
		Context context = new Context(args[0]);
		Class<?> program = Class.forName(args[1] + "_mxJPO");
		Object jpo = program.getConstructor(Context.class, String[].class).newInstance(context, new String[0]);
		Method method = program.getMethod(args[2], Context.class, String[].class);
		Object result = method.invoke(jpo, context, Arrays.copyOfRange(args, 3, args.length));
		if (result instanceof List) {
			for (Object row : (List<?>) result) {
				System.out.println(Arrays.toString((String[]) row));
			}
		} else if (method.getReturnType() != void.class) {
			System.out.println(result);
		}
		for (Map.Entry<String, String> param : context.getTransactionParams().getData().entrySet()) {
			System.out.println("param " + param.getKey() + " = " + param.getValue());
		}
	}
}
