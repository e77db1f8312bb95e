/*
 * Builds one table when the class first loads, turning a FragmentType ordinal into a case number:
 * HOT 1, LIKE 2, NEW 3, POPULAR 4.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend;

// Maps FragmentType ordinals to the case numbers of a switch over FragmentType.
public final class FragmentTypeSwitchMap {
    /**
     * Sized by values().length, so the array grows with the enum and any constant not set below
     * reads 0, meaning no case.
     */
    public static final int[] $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType = new int[RecommendBaseFragment.FragmentType.values().length];

    static {
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.HOT.ordinal()] = 1;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.LIKE.ordinal()] = 2;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.NEW.ordinal()] = 3;
        $SwitchMap$lover$heart$date$sweet$sweetdate$meet$recommend$RecommendBaseFragment$FragmentType[RecommendBaseFragment.FragmentType.POPULAR.ordinal()] = 4;
    }
}
