/*
 * Pairs int arrays of attribute identifiers with index fields that name positions within them, so
 * a position can be read by name instead of a literal. Every field and array is public, static and
 * non-final, so any code can reassign it. Index fields of different prefixes are interleaved, and
 * some arrays have none.
 */
package app.res;

/**
 * Attribute arrays and the positions of their entries; each index field
 * holds a position within the array of the same prefix.
 */
public abstract class StyleableIds
{
	/**
	 * Epsilon indexes 0 to 4 cover all five entries of epsilonAttrs; position 4 holds the value
	 * that is also the single entry of deltaAttrs.
	 */
	public static int	epsilonIndex2		= 2;
	/**
	 * lambdaAttrs has four entries, and only positions 2 and 3 have index fields.
	 */
	public static int	lambdaIndex3		= 3;
	public static int	epsilonIndex3		= 3;
	public static int	epsilonIndex4		= 4;
	/**
	 * nuAttrs has seven entries; nu indexes run from 1 to 6, with no field for position 0.
	 */
	public static int	nuIndex1		= 1;
	/**
	 * Zeta indexes 0 to 3 cover zetaAttrs, whose four values equal the first four of epsilonAttrs,
	 * so zetaIndexN and epsilonIndexN name the same attribute for N up to 3.
	 */
	public static int	zetaIndex0		= 0;
	public static int	nuIndex2		= 2;
	public static int	zetaIndex1		= 1;
	public static int	nuIndex3		= 3;
	public static int	zetaIndex2		= 2;
	public static int	nuIndex4		= 4;
	public static int	zetaIndex3		= 3;
	public static int	nuIndex5		= 5;
	public static int	nuIndex6		= 6;
	/**
	 * Eta indexes run from 0 to 35, one for each entry of the 36-entry etaAttrs; inserting a value
	 * before position k shifts every entry from k onward, so each eta index from k up must rise by
	 * one to stay correct.
	 */
	public static int	etaIndex0		= 0;
	public static int	etaIndex1		= 1;
	/**
	 * xiIndex0 to xiIndex9 cover all ten entries of xiAttrs.
	 */
	public static int	xiIndex0		= 0;
	public static int	etaIndex2		= 2;
	public static int	xiIndex1		= 1;
	public static int	etaIndex3		= 3;
	public static int	xiIndex2		= 2;
	public static int	etaIndex4		= 4;
	public static int	xiIndex3		= 3;
	public static int	etaIndex5		= 5;
	public static int	xiIndex4		= 4;
	public static int	etaIndex6		= 6;
	public static int	xiIndex5		= 5;
	public static int	etaIndex7		= 7;
	public static int	xiIndex6		= 6;
	public static int	etaIndex8		= 8;
	public static int	xiIndex7		= 7;
	public static int	etaIndex9		= 9;
	public static int	xiIndex8		= 8;
	public static int	etaIndex10		= 10;
	public static int	xiIndex9		= 9;
	public static int	etaIndex11		= 11;
	public static int	etaIndex12		= 12;
	/**
	 * omicronAttrs holds the same values as xiAttrs in the same order, so each omicron index
	 * equals the xi index of the same number.
	 */
	public static int	omicronIndex0		= 0;
	public static int	etaIndex13		= 13;
	public static int	omicronIndex1		= 1;
	public static int	etaIndex14		= 14;
	public static int	omicronIndex2		= 2;
	public static int	etaIndex15		= 15;
	public static int	omicronIndex3		= 3;
	public static int	etaIndex16		= 16;
	public static int	omicronIndex4		= 4;
	public static int	etaIndex17		= 17;
	public static int	omicronIndex5		= 5;
	public static int	etaIndex18		= 18;
	public static int	omicronIndex6		= 6;
	/**
	 * betaAttrs holds six of the ten xiAttrs values, so positions differ between them: the value
	 * at betaIndex3 sits at position 5 of xiAttrs.
	 */
	public static int	betaIndex0		= 0;
	public static int	etaIndex19		= 19;
	public static int	omicronIndex7		= 7;
	public static int	betaIndex1		= 1;
	public static int	etaIndex20		= 20;
	public static int	omicronIndex8		= 8;
	public static int	betaIndex2		= 2;
	public static int	etaIndex21		= 21;
	public static int	omicronIndex9		= 9;
	public static int	betaIndex3		= 3;
	public static int	etaIndex22		= 22;
	public static int	betaIndex4		= 4;
	public static int	etaIndex23		= 23;
	public static int	betaIndex5		= 5;
	public static int	etaIndex24		= 24;
	public static int	etaIndex25		= 25;
	/**
	 * Gamma indexes 0 to 11 cover all twelve entries of gammaAttrs.
	 */
	public static int	gammaIndex0		= 0;
	public static int	etaIndex26		= 26;
	public static int	gammaIndex1		= 1;
	public static int	etaIndex27		= 27;
	public static int	gammaIndex2		= 2;
	public static int	etaIndex28		= 28;
	public static int	gammaIndex3		= 3;
	public static int	etaIndex29		= 29;
	public static int	gammaIndex4		= 4;
	public static int	etaIndex30		= 30;
	public static int	gammaIndex5		= 5;
	public static int	etaIndex31		= 31;
	public static int	gammaIndex6		= 6;
	public static int	etaIndex32		= 32;
	public static int	gammaIndex7		= 7;
	public static int	etaIndex33		= 33;
	public static int	gammaIndex8		= 8;
	public static int	etaIndex34		= 34;
	public static int	gammaIndex9		= 9;
	public static int	etaIndex35		= 35;
	public static int	gammaIndex10		= 10;
	public static int	gammaIndex11		= 11;
	/**
	 * deltaAttrs has one entry, so 0 is its only valid position.
	 */
	public static int	deltaIndex0		= 0;
	/**
	 * kappaAttrs has three entries; these two fields name positions 1 and 2, and position 0 has no
	 * field.
	 */
	public static int	kappaIndex1		= 1;
	public static int	kappaIndex2		= 2;
	public static int	epsilonIndex0		= 0;
	public static int	epsilonIndex1		= 1;
	public static int	lambdaIndex2		= 2;
	/**
	 * alphaAttrs has no index fields; like every array here, its entries are in ascending order.
	 */
	public static int[]	alphaAttrs	= new int[] { 16843534, 2130904100 };
	public static int[]
						betaAttrs	= new int[] { 16843247, 16843248, 16843249, 2130903453, 2130904205, 2130904206 };
	public static int[]	gammaAttrs	= new int[] { 16843250, 16843251, 16843252, 16843253, 16843254, 16843255,
			2130903446, 2130903447, 2130903448, 2130903452, 2130903973, 2130904033 };
	public static int[]	deltaAttrs	= new int[] { 2130904410 };
	public static int[]	epsilonAttrs	= new int[] { 16842930, 16843256, 2130903514, 2130903515, 2130904410 };
	public static int[]	zetaAttrs	= new int[] { 16842930, 16843256, 2130903514, 2130903515 };
	public static int[]
						etaAttrs	= new int[] { 16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240,
				16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
				2130903089, 2130903091, 2130903439, 2130903442, 2130903499, 2130903501, 2130903614, 2130903655,
				2130903660, 2130903689, 2130903720, 2130903736, 2130903988, 2130904016, 2130904099, 2130904117,
				2130904138, 2130904204, 2130904344, 2130904429 };
	/**
	 * thetaAttrs and iotaAttrs hold the same four values but are separate array objects, so
	 * storing into one leaves the other unchanged.
	 */
	public static int[]	thetaAttrs	= new int[] { 16842994, 16843049, 16843050, 2130903090 };
	public static int[]	iotaAttrs	= new int[] { 16842994, 16843049, 16843050, 2130903090 };
	public static int[]	kappaAttrs	= new int[] { 16843239, 2130903683, 2130903989 };
	public static int[]	lambdaAttrs	= new int[] { 16843039, 16843040, 2130903893, 2130903899 };
	/**
	 * muAttrs has seventeen entries and no index fields; positions 0 to 4, 11, 12 and 14 to 16
	 * hold the ten AttrIds values, while positions 5 to 10 and 13 have no AttrIds field.
	 */
	public static int[]
						muAttrs	= new int[] { 2130903234, 2130903449, 2130903484, 2130903489, 2130904034, 2130904035, 2130904036,
				2130904037, 2130904038, 2130904039, 2130904040, 2130904041, 2130904042, 2130904043, 2130904097, 2130904209,
				2130904210 };
	public static int[]	nuAttrs	= new int[] { 16842994, 16843062, 2130903084, 2130903907, 2130904096, 2130904126, 2130904405 };
	public static int[]
						xiAttrs	= new int[] { 16843247, 16843248, 16843249, 16843627, 16843628, 2130903453, 2130904205,
				2130904206, 2130904213, 2130904214 };
	public static int[]
						omicronAttrs	= new int[] { 16843247, 16843248, 16843249, 16843627, 16843628, 2130903453,
					2130904205, 2130904206, 2130904213, 2130904214 };
}
