/*
 * Defines two field-only holder types: a mutable record describing how an action ended, and an
 * abstract callback that keeps caller-supplied input until a subclass's done method receives the
 * outcome. Neither type has any logic of its own, so callers decide when fields are filled and
 * when done is called.
 */
package jpitLibjv;

public class UtilStruct
{

	/**
	 * Result of an action: succeeded, plus whatever the action hands back in data, the exception
	 * it caught in err, and a message to show (as text in message, or as a string resource id in
	 * messageId, 0 when none).
	 */
	public static class BoolActionInfo
	{
		public boolean succeeded;
		public Object data;
		public Exception err;
		public String message;
		public int messageId;
	}///struct end


	/**
	 * Callback for work that finishes later. The object given to the constructor is kept for the
	 * callback's own use; done receives the result (or null) and the exception (or null).
	 */
	public static abstract class AsyncCallBack
	{
		public Object inputData;

		public AsyncCallBack(Object inputData)
		{
			this.inputData = inputData;
		}

		public abstract void done(Object result, Exception err);
	}///class end

}///class end
