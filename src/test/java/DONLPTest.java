/*
 * Tests DONLP's static solver calls: the results that main prints, an equality-constrained
 * minimisation, repeatable restarts under one seed, and refusal of malformed input. Each solving
 * test sets up a problem with SetOptim0 before running NOptim on a start vector.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class DONLPTest {
	static final String[] none = {};

	@Test
	public void mainPrintsTheMinima() {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		// Restoring System.out in finally keeps output from later tests uncaptured even if main
		// throws.
		try { DONLP.main(none); } finally { System.setOut(out); }
		String[] parts = b.toString().split("liefert:");
		double a = -Math.sqrt(0.5), r = -Math.sqrt(2), want[] = {3, 2, a, a, r, r};
		// Part i/2+1 after each "liefert:" holds two comma- or newline-separated numbers and i%2
		// picks one, checking pairs (3,2), (-√0.5,-√0.5), (-√2,-√2).
		for (int i = 0; i < 6; i++)
			assertEquals(want[i], Double.parseDouble(parts[1 + i / 2].split(",|\n")[i % 2]), 1e-6);
	}

	@Test
	public void equalityConstraintHolds() {
		assertEquals(0, DONLP.SetOptim0("x^2+y^2", new String[]{"x", "y"}, none, new String[]{"2*x", "2*y"},
				new String[]{"x+y-2"}, none, new String[]{"1", "1"}, none));
		double[] w = {5, -3};
		DONLP.NOptim(w, new double[0]);
		// x²+y² on x+y=2 is smallest at (1,1), reached here from (5,-3).
		assertArrayEquals(new double[]{1, 1}, w, 1e-6);
		assertTrue(DONLP.NOgetOptite() > 0);
		assertTrue(DONLP.NOgetdiffcounter() > 0);
	}

	@Test
	public void failedRunRestartsAlikeForOneSeed() {
		assertEquals(0, DONLP.NOsetr(1));
		int[] counts = new int[2];
		for (int i = 0; i < 2; i++) {
			DONLP.SetOptim0("x^2-log(x)", new String[]{"x"}, none, new String[]{"2*x-1/x"}, none, none, none, none);
			assertEquals(0, DONLP.NOsetRandR(3));
			double[] w = {-1};
			DONLP.NOptim(w, new double[0]);
			// Setting 2x-1/x to zero gives x=√0.5, reached even from the start value -1.
			assertEquals(Math.sqrt(0.5), w[0], 1e-6);
			counts[i] = DONLP.NOgetdiffcounter();
		}
		assertEquals(counts[0], counts[1]);
	}

	@Test
	public void badProblemIsRefused() {
		String[] v = {"x", "y"};
		// The objective has an unclosed parenthesis.
		assertNotEquals(0, DONLP.SetOptim0("(x-3", v, none, v, none, none, none, none));
		// Only one gradient is given for two variables.
		assertNotEquals(0, DONLP.SetOptim0("x+y", v, none, new String[]{"1"}, none, none, none, none));
	}
}
