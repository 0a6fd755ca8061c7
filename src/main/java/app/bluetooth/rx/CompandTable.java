/*
 * Companding lookup: the static initializer fills a 65536-entry table once, and compand maps each
 * sample by reading the table at index sample + 32768.
 */
package app.bluetooth.rx;

public final class CompandTable {
	public static final short table[] = new short[65536];
	static {
		buildTable();
	}
	/**
	 * Converts the first len samples in place. An index error ends the loop early and keeps the
	 * samples already converted.
	 */
	public static void compand(short data[], int len)
	{
		int i = 0;
		do
		{
			try {
				if (i >= 0 + len)
					break;
				short sample = data[i];
				data[i] = table[sample + 32768];
				i++;
				continue;
			}
			catch(Exception e)
			{
				
			}
			break;
		}
		while (true);
	}
	public static void buildTable()
	{
	   int i = 0;
	   do {
	 	  try {
	         if (i >= 65536)
	             break;
	         double x = (double)i - 32768;
	         double signum = Math.signum(x);
	         // Full scale 32767 scales to about 4.614, so the output is 33095 × (1 − e^−4.614) ≈
	         // 32767. Zero stays zero because signum is 0.
	         x *= 0.0001408133;
	         double b = 33095.02724529572;
	         // Exponential curve, mirrored for negative samples
	         table[i] = (short)(signum * ((1.240769e-22) - b * (Math.exp(x * -signum) - 1.0)));
	         i++;
	 	  }
	 	  catch(Exception e)
	 	  {
	 		break;
	 	  }
	   } while (true);
	}
}
