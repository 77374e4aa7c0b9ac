package prg.content.huggable2.teleop;

/**
 * The robot's pose in logical (slider-unit) values, one per joint of the teleoperation panel.
 */
public class HuggableLogicalPose
{
}
