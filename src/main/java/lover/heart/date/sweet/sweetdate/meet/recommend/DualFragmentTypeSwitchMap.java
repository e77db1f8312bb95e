/*
 * Holds two lookup tables, each indexed by a FragmentType constant's ordinal and filled once when
 * the class is first loaded; a slot left at zero marks a constant that the matching switch has no
 * case for.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend;

// Two maps from FragmentType ordinals to the case numbers of switches over FragmentType.
public final class DualFragmentTypeSwitchMap {
    /**
     * First table: NEW gives case 1 and POPULAR gives case 2, while HOT and LIKE keep the array's
     * default, so table[HOT.ordinal()] reads 0.
     */
    public static final int[] $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType = new int[RecommendBaseFragment.FragmentType.values().length];
    public static final int[] $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType$;

    static {
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.NEW.ordinal()] = 1;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.POPULAR.ordinal()] = 2;
        // Second table is also sized from values(), giving every constant a slot; it assigns cases
        // 1 to 4 in the order HOT, NEW, POPULAR, LIKE.
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType$ = new int[RecommendBaseFragment.FragmentType.values().length];
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType$[RecommendBaseFragment.FragmentType.HOT.ordinal()] = 1;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType$[RecommendBaseFragment.FragmentType.NEW.ordinal()] = 2;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType$[RecommendBaseFragment.FragmentType.POPULAR.ordinal()] = 3;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType$[RecommendBaseFragment.FragmentType.LIKE.ordinal()] = 4;
    }
}
