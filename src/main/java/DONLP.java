/** 
 * Java-Wrapper f&uuml;r das native Modul DONLP zum 
 * L&ouml;sen von nichtlinearen Minimierungsproblemen.
 **/
class DONLP
{
static { System.loadLibrary("DONLP");} 

/**
* Setzt alles notwendige, um das nichtlineare Minimierungsproblem durchzufuehren.<br>
* @param obs Zielfunktion mit beliebig vielen Variablen (z.B. "(x-3)^2+(y-2)^2" oder "x*x+y*y-1")<br>
* @param vars Array mit den Namen der vorkommenden Variablen (z.B. "x","y")<br>
* @param params Array mit den Namen der freien Parameter (z.B. r). Verwenden Sie new String[0], um keinen Parameter zu haben.<br>
* @param gradobs Gradient der Zielfunktion mit beliebig vielen Variablen (z.B. "2*(x-3)","2*(y-2)")<br>
* @param consgleich Gleichheitsnebenbedingung (z.B. "-(2*x*x+y*y-1)")<br>
* @param consungleich Ungleichungsnebenbedingung (z.B. "x-4")<br>
* @param gradgleich Gradient der Gleichheitsnebenbedingung (z.B. "-4*x","-2*y")<br>
* @param gradungleich Gradient der Ungleichungsnebenbedingung (z.B. "1")<br>
*/
static public native int SetOptim0(String obs, String[] vars, String[] params, String[] gradobs, String[] consgleich, String[] consungleich, String[] gradgleich, String[] gradungleich);

/**
* Setzt den Anfangswert f&uuml;r Zufallszahlen f&uuml;r alle Restarts.<br>
* @param i Startwert<br>
*/
static public native int NOsetRandR(double i);

/**
* Ruft "restart during iteration" auf.<br>
* @param i =0->Automatischer Re-Start ohne Vergr&ouml;&szlig;erung des Anfangsradius<br>
*           =1->Automatischer Re-Start mit Vergr&ouml;&szlig;erung des Anfangsradius<br>
*           =2->Es wird versucht die Informationen &uuml;ber die Hesse-Matrix zu verwenden und in die DFP- oder BFGS-Aktualisierung einzupflegen.<br>
*/
static public native int NOsetr(int i);

/**
* Gibt die aktuelle Ableitungsz&auml;hlung zur&uuml;ck.<br>
* @return Gibt die Zahl der bisher berechneten Ableitungen zur&uuml;ck. 
*/
static public native int NOgetdiffcounter();

/**
* Liefert die Status-R&uuml;ckgabe der letzten Iteration.
* @return Status-R&uuml;ckgabe der letzten Iteration.
*/
static public native int NOgetOptite();

/**
* Durchf&uuml;hrung eines minimierungsschrittes<br>
* @param work Array mit den Startwerten der Variablen nach SetOptim0<br>
* @param param Array mit den Startwerten der Parameter nach SetOptim0<br>
*/
static public native void NOptim(double[] work, double[] param);

public static void main(String arg[]){

	//Minimierung (x-3)^2+(y-2)^2->min

	//Zielfunktion und Variablen
	String ziel="(x-3)^2+(y-2)^2";
	String[] varnames={"x","y"};
	String[] goalgrad={"2*(x-3)","2*(y-2)"};

	//Keine Nebenbedingungen
	String[] cg=new String[0];
	String[] cu=new String[0];
	String[] g1=new String[0];
	String[] g2=new String[0];

	
	//Umwandeln
	SetOptim0(ziel, varnames, new String[0], goalgrad, cg, cu, g1, g2);

	double[] work={12.6, -12.5};
	// This is empty because no parameter names were passed to SetOptim0.
	double[] param0=new double[0];
	NOptim(work,param0);

	System.out.println("Minimierung von "+ziel+" liefert:"+work[0]+", "+work[1]);
	System.out.println();

	//Mit Nebenbedingung
	goalgrad[0]="1";
	goalgrad[1]="1";
	String zl="x+y-(2)";
	String ul="-(x^2+y^2-r)";
	// The value for r comes from the params array passed to NOptim, so param1 and param2 must list
	// values in this order.
	String[] paramnames={"r"};

	String[] cg2={};
	String[] gradcg={};
	String[] cu2={ul};
	// These entries are the partial derivatives of ul in the order of varnames: -2*x for x and
	// -2*y for y.
	String[] gradcu={"-2*x","-2*y"};

	//Umwandeln

	SetOptim0(zl, varnames, paramnames, goalgrad, cg2, cu2, gradcg, gradcu);


	// This is a fresh copy of the start point, because work was read back as the first result.
	double[] work2={12.6, -12.5};

	double[] param1={1.0};
	NOptim(work2,param1);
	System.out.println("Minimierung von "+zl+" mit r="+param1[0]+" liefert:"+work2[0]+", "+work2[1]);

	double[] param2={4};
	// work2 still holds the result of the r=1 run, so this run starts from there rather than from
	// (12.6, -12.5).
	NOptim(work2,param2);
	System.out.println("Minimierung von "+zl+" mit r="+param2[0]+" liefert:"+work2[0]+", "+work2[1]);

}
}
