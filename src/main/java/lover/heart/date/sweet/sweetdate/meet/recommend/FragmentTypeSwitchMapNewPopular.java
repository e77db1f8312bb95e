/*
 * Builds a table when the class first loads that gives case 1 for NEW and case 2 for POPULAR by
 * ordinal; every other constant, such as HOT or LIKE, reads 0.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend;

// Maps FragmentType ordinals to the case numbers of a switch over FragmentType.
public final class FragmentTypeSwitchMapNewPopular {
    public static final int[] $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType = new int[RecommendBaseFragment.FragmentType.values().length];

    static {
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.NEW.ordinal()] = 1;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.POPULAR.ordinal()] = 2;
    }
}
