package de.evretra.localsync.util;

import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;
import javafx.scene.layout.Region;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;

/**
 * Ein Tortendiagramm mit einem runden Loch in der Hintergrundfarbe des Diagramms.<br>
 * Jedes Stück der Torte ist ein Bogen um ihren Mittelpunkt, an dem das Stück liegt. Nach jedem
 * Layout bekommt das Loch diesen Mittelpunkt und ein Drittel des Radius der Bögen.
 */
public class DoughnutChart extends PieChart {

	private final Circle hole = new Circle();

	public DoughnutChart(ObservableList<Data> pieData) {
		super(pieData);
		hole.setStyle("-fx-fill: -fx-background;");
		getChartChildren().add(hole);
	}

	@Override
	protected void layoutChartChildren(double top, double left, double contentWidth, double contentHeight) {
		super.layoutChartChildren(top, left, contentWidth, contentHeight);
		if (!getData().isEmpty() && ((Region) getData().get(0).getNode()).getShape() instanceof Arc arc) {
			hole.setCenterX(getData().get(0).getNode().getLayoutX());
			hole.setCenterY(getData().get(0).getNode().getLayoutY());
			hole.setRadius(arc.getRadiusX() / 3);
		}
	}
}
