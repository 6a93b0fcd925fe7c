import com.dorvezo.lib.CQJava;
import com.dorvezo.lib.EzIssuerJava;

/** Calls a few jobs of both parts as a caller would and prints what comes back (see README). */
public class Example
{
	public static void main(String[] args)
	{
		System.out.println("version: " + EzIssuerJava.CQEJVersion() + ", jar " + EzIssuerJava.getEzIssuerJavaJarVersion());
		System.out.println("licence: " + EzIssuerJava.CQEJInit("licence.dat") + " " + EzIssuerJava.CQEJGetErrorMsg());
		System.out.println("system: " + CQJava.CQJGetSysInfo());
	}
}
