# A Python Forecaster's script. train(index, data, parameters) gets the index and the values (the series first) as
# pandas data frames and the declared parameters as a dict, with the names of the index and the series under
# 'index_name' and 'series_name', and returns the model; str(model) describes it. forecast(model, horizon) returns
# the values of the next horizon steps of the series.
import numpy as np


class TrendModel:
    """The least squares line through the known values of the series over their positions, continued."""

    def __init__(self, name, values):
        positions = np.arange(len(values), dtype=float)
        known = ~np.isnan(values)
        if known.sum() > 1:
            self.slope, self.intercept = np.polyfit(positions[known], values[known], 1)
        else:
            self.slope, self.intercept = 0.0, float(np.nanmean(values)) if known.any() else 0.0
        self.name = name
        self.length = len(values)

    def forecast(self, horizon):
        return self.intercept + self.slope * np.arange(self.length, self.length + horizon)

    def __str__(self):
        return 'Linear trend of %s: %.4g + %.4g * step' % (self.name, self.intercept, self.slope)


def train(index, data, parameters):
    return TrendModel(parameters['series_name'], data.iloc[:, 0].to_numpy(dtype=float))


def forecast(model, horizon):
    return model.forecast(horizon)
