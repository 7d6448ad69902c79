/*
 * Plain stand-in for the class of the same name of the SolreVex studio's time series extension, which can't be had here.
 */
package com.solrevex.extension.timeseries.operator.helper;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.Table;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.studio.concurrency.internal.SequentialConcurrencyContext;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.tools.SeriesUtils;
import com.solrevex.tools.belt.BeltConversionTools;

import java.io.Serializable;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Reads the time series that an operator works on from the table (or example set) on its input port: the series is
 * the column that the parameter {@value #PARAMETER_TIME_SERIES_ATTRIBUTE} names, its index the column that
 * {@value #PARAMETER_INDICES_ATTRIBUTE} names if {@value #PARAMETER_HAS_INDICES} is set, else the positions 0, 1, ...
 * named {@value #DEFAULT_INDEX_NAME}. Values and index are read as doubles, a date-time as milliseconds since the
 * epoch.
 *
 * @param <O> the type of the operator
 * @param <T> the type of the series
 */
public class TableTimeSeriesHelper<O extends Operator, T extends ISeries<?, ?>> {

	/**
	 * How the helper takes the index of the series.
	 */
	public enum IndicesHandling {
		/** The parameters say whether the table has an index column. */
		OPTIONAL_INDICES
	}

	private static final String PARAMETER_TIME_SERIES_ATTRIBUTE = "time_series_attribute";
	private static final String PARAMETER_HAS_INDICES = "has_indices";
	private static final String PARAMETER_INDICES_ATTRIBUTE = "indices_attribute";
	private static final String PARAMETER_SORT_TIME_SERIES = "sort_time_series";
	private static final String DEFAULT_INDEX_NAME = "Index";

	private final O operator;
	private final InputPort inputPort;
	private boolean emptyInputCheck;
	private IOTable inputIoTable;

	TableTimeSeriesHelper(O operator, InputPort inputPort) {
		this.operator = operator;
		this.inputPort = inputPort;
	}

	public InputPort getTableInputPort() {
		return inputPort;
	}

	/**
	 * Makes {@link #readInputData} refuse a table without rows.
	 */
	public void addEmptyInputCheck() {
		emptyInputCheck = true;
	}

	/**
	 * Forgets the data read before.
	 */
	public void resetHelper() {
		inputIoTable = null;
	}

	/**
	 * Reads the table, or the example set as a table, on the port.
	 *
	 * @throws UserError if the port holds neither, or the table is empty and the empty input check was added
	 */
	public void readInputData(InputPort port) throws UserError {
		IOTable table = BeltConversionTools.asIOTableOrNull(port.getData(IOObject.class), new SequentialConcurrencyContext());
		inputIoTable = table != null ? table : port.getData(IOTable.class);
		if (emptyInputCheck && inputIoTable.getTable().height() == 0) {
			throw new UserError(operator, 117);
		}
	}

	public IOTable getInputIoTable() {
		return inputIoTable;
	}

	/**
	 * @return the series of the table read, sorted by its index if it has one and {@value #PARAMETER_SORT_TIME_SERIES}
	 * is set
	 * @throws UserError if a parameter is not set or names a column that is not in the table
	 */
	@SuppressWarnings("unchecked")
	public T getInputISeriesFromPort() throws UserError {
		Table table = inputIoTable.getTable();
		String seriesName = operator.getParameterAsString(PARAMETER_TIME_SERIES_ATTRIBUTE);
		double[] values = readColumn(table, seriesName);
		boolean hasIndices = operator.getParameterAsBoolean(PARAMETER_HAS_INDICES);
		String indexName = hasIndices ? operator.getParameterAsString(PARAMETER_INDICES_ATTRIBUTE) : DEFAULT_INDEX_NAME;
		double[] index = hasIndices ? readColumn(table, indexName) : IntStream.range(0, table.height()).asDoubleStream().toArray();
		if (hasIndices && operator.getParameterAsBoolean(PARAMETER_SORT_TIME_SERIES)) {
			int[] order = IntStream.range(0, index.length).boxed()
					.sorted(Comparator.comparingDouble(position -> index[position])).mapToInt(Integer::intValue).toArray();
			return (T) new TableSeries(seriesName, indexName, Arrays.stream(order).mapToDouble(position -> index[position]).toArray(),
					Arrays.stream(order).mapToDouble(position -> values[position]).toArray());
		}
		return (T) new TableSeries(seriesName, indexName, index, values);
	}

	/**
	 * Adds the parameters of the helper to the list.
	 *
	 * @return the list
	 */
	public List<ParameterType> getParameterTypes(List<ParameterType> types) {
		types.add(new ParameterTypeString(PARAMETER_TIME_SERIES_ATTRIBUTE, "The attribute holding the time series.", null));
		types.add(new ParameterTypeBoolean(PARAMETER_HAS_INDICES, "Whether an attribute holds the index of the time series.", false));
		types.add(new ParameterTypeString(PARAMETER_INDICES_ATTRIBUTE, "The attribute holding the index.", null));
		types.add(new ParameterTypeBoolean(PARAMETER_SORT_TIME_SERIES, "Whether the time series is sorted by its index.", true));
		return types;
	}

	private double[] readColumn(Table table, String label) throws UserError {
		Column column = table.column(label);
		if (column == null) {
			throw new UserError(operator, 160, label);
		}
		double[] values = new double[table.height()];
		if (column.type().id() == Column.TypeId.DATE_TIME) {
			Object[] instants = new Object[table.height()];
			column.fill(instants, 0);
			for (int i = 0; i < instants.length; i++) {
				values[i] = instants[i] == null ? Double.NaN : ((Instant) instants[i]).toEpochMilli();
			}
		} else {
			column.fill(values, 0);
		}
		return values;
	}

	/**
	 * A series of real values over a real index.
	 */
	private static final class TableSeries implements ISeries<Double, Double>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String seriesName;
		private final String indexName;
		private final double[] index;
		private final double[] values;

		private TableSeries(String seriesName, String indexName, double[] index, double[] values) {
			this.seriesName = seriesName;
			this.indexName = indexName;
			this.index = index;
			this.values = values;
		}

		@Override
		public String getIndexName() {
			return indexName;
		}

		@Override
		public String[] getSeriesNames() {
			return new String[]{seriesName};
		}

		@Override
		public IndexDimension<Double> getIndexDimension() {
			return new IndexDimension<Double>() {

				@Override
				public String getName() {
					return indexName;
				}

				@Override
				public double getIndexValueAsDouble(int position) {
					return index[position];
				}
			};
		}

		@Override
		public SeriesValues<Double> getSeriesValues() {
			return SeriesUtils.createSeriesValues(Arrays.stream(values).boxed().collect(Collectors.toList()),
					SeriesBuilder.ValuesType.REAL, seriesName);
		}

		@Override
		public int getLength() {
			return values.length;
		}

		@Override
		public ISeries<Double, Double> copy() {
			return new TableSeries(seriesName, indexName, index.clone(), values.clone());
		}
	}
}
