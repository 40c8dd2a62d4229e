package utilities;

/** 16.16 fixed-point arithmetic helpers. */
public class FixedPoint {
	
	public static final int toFixed(int i){
		return i << 16;
	}
	public static final int toInt(int i){
		return i >> 16;
	}
	public static final int multiply(int i, int j){
		return (int)(((long)i * j) >> 16);
	}
	public static final int divideInts(int a, int b){
		return divide(toFixed(a), toFixed(b));
	}
	public static int divide(int a, int b){
		return (int)(((((long)a) << 32)/b) >> 16);
	}

	/*
	 * Polynomial approximation for a 16.16 fixed-point angle in radians
	 * (0..2*PI); sin(x) is taken as cos(x - PI/2), whose angle is folded into
	 * 0..PI/2 (the polynomial is even) and the sign adjusted.
	 */
	public static int sin(int i) {
		  int g = 1;
		  i -= 102943;
		  if (i > 102943 && i <= 205887) {
			  i = 205887 - i;
			  g = -1;
		  } else if (i > 102943 && i <= 308830) {
			  i = i - 205887;
			  g = -1;
		  } else if (i > 308830) {
			  i = 411774  - i;
		  }
		  int n = multiply(i, i);
		  return (multiply(multiply(2328, n) - 32551, n) + 65536) * g;
	  }

}
