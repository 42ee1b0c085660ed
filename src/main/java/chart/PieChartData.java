package chart;

public class PieChartData {
}
